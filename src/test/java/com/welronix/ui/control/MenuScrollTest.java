package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.welronix.ui.Director;
import com.welronix.ui.scene.MenuScene;
import com.welronix.util.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A menu taller than the screen, on the running Director: a drag that starts on a button
 * scrolls the menu instead of pressing the button, and a tap after that presses it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScrollTest {

	@Test
	public void aDragScrollsATallMenuWithoutPressingTheButtonUnderIt() throws Exception {
		RunningDirector director = new RunningDirector();
		MenuScene scene = new MenuScene();
		final MenuView menuView = scene.getMenuView();
		director.start(scene);

		final Menu menu = new Menu(menuView);
		final int[] presses = new int[1];
		Button.Listener count = new Button.Listener() {
			public void buttonClicked(Button button) {
				presses[0]++;
			}
		};
		for (int i = 0; menu.getItemCount() == 0
				|| menu.getItem(i - 1).getYf() + menu.getItem(i - 1).getHeight() < 2 * Director.screenSize.height; i++) {
			menu.addButton("Button " + i, count, i);
		}
		final Button first = (Button) menu.getItem(0);
		director.run(new Runnable() {
			public void run() {
				menuView.pushMenu(menu, false);
			}
		});
		Point before = director.centreOf(first);

		director.touch(MotionEvent.ACTION_DOWN, before.getXf(), before.getYf());
		for (int step = 1; step <= 5; step++) {
			director.touch(MotionEvent.ACTION_MOVE, before.getXf(), before.getYf() - step * 20);
		}
		director.touch(MotionEvent.ACTION_UP, before.getXf(), before.getYf() - 100);
		Thread.sleep(1500);

		Point after = director.centreOf(first);
		assertEquals(0, presses[0]);
		assertEquals(before.getX(), after.getX());
		assertTrue("scrolled up by at least the drag", after.getY() <= before.getY() - 100);

		// a tap on a button now on screen presses it
		int shown = 0;
		while (director.centreOf(menu.getItem(shown)).getY() < 0) {
			shown++;
		}
		director.tap(director.centreOf(menu.getItem(shown)));
		Thread.sleep(500);
		assertEquals(1, presses[0]);
	}
}
