package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welronix.ui.scene.MenuScene;
import com.welronix.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A MenuView on the running Director: a tap on a menu button runs its listener, which pushes a
 * menu with its enter animation; back pops to the menu before, whose buttons come back to where
 * they were.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

	private static class CountingMenu extends Menu {
		final CountDownLatch appeared;

		CountingMenu(MenuView parent, int appearances) {
			super(parent, "Title", true);
			appeared = new CountDownLatch(appearances);
		}

		@Override
		public void menuDidAppear(boolean animated) {
			appeared.countDown();
		}
	}

	@Test
	public void aTappedButtonPushesAMenuAndBackPopsToTheOneBefore() throws Exception {
		RunningDirector director = new RunningDirector();
		MenuScene scene = new MenuScene();
		final MenuView menuView = scene.getMenuView();
		director.start(scene);

		final CountingMenu second = new CountingMenu(menuView, 1);
		final Button back = second.addButton("Back", null, 0);
		second.addButton("Other", null, 1);
		final CountingMenu first = new CountingMenu(menuView, 2);
		final Button open = first.addButton("Open", new Button.Listener() {
			public void buttonClicked(Button button) {
				menuView.pushMenu(second, true);
			}
		}, 0);
		first.addButton("Stay", null, 1);
		director.run(new Runnable() {
			public void run() {
				menuView.pushMenu(first, false);
			}
		});
		Point openAt = director.centreOf(open);
		// the second button sits below the first
		assertTrue(director.centreOf(first.getItem(2)).getY() > openAt.getY());

		director.tap(openAt);
		assertTrue("second menu appeared", second.appeared.await(10, TimeUnit.SECONDS));
		assertSame(second, menuView.getTopMenu());
		assertNotNull(back.getScene());

		director.pressBack();
		assertTrue("first menu appeared again", first.appeared.await(10, TimeUnit.SECONDS));
		assertSame(first, menuView.getTopMenu());
		assertEquals(1, menuView.getMenuStack().size());
		Point openAgain = director.centreOf(open);
		assertEquals(openAt.getX(), openAgain.getX());
		assertEquals(openAt.getY(), openAgain.getY());
		// the second menu's items are taken out once it has left
		Thread.sleep(1000);
		assertNull(back.getScene());
	}
}
