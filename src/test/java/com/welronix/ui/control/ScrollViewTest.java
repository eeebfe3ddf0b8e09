/*
 * Runs two checks on views inside a Scene built directly, after setUp has started the host
 * activity once and set the screen size: that removing a scroll view's scene delegate undoes
 * adding it, and where an inset menu places an item.
 */
package com.welronix.ui.control;

import static org.junit.Assert.assertEquals;

import com.welronix.system.HostActivity;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scroll views in a scene off the running Director, on a 480x320 screen: where a menu's inset
 * scroll area sits, and the scene delegate that lets a scroll view see every touch.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewTest {
	@Before
	public void setUp() {
		HostActivity.startOnce();
		Director.screenSize = new Size.Int(480, 320);
	}

	@Test
	public void aDelegateTakenOffTheSceneCanBePutBack() {
		Scene scene = new Scene();
		int before = scene.getDelegates().size();
		ScrollView scrollView = new ScrollView();
		scene.addChild(scrollView);
		scrollView.addDelegateToScene();
		scrollView.removeDelegateFromScene();
		// Removal brings the count back to what the scene had before, so the same delegate can be
		// added again and is counted once.
		assertEquals(before, scene.getDelegates().size());
		scrollView.addDelegateToScene();
		assertEquals(before + 1, scene.getDelegates().size());
	}

	@Test
	public void anInsetScrollAreaSitsInsideItsMenuView() {
		Scene scene = new Scene();
		MenuView menuView = new MenuView();
		menuView.setRect(40, 30, 300, 200);
		scene.addChild(menuView);
		Menu menu = new Menu(menuView);
		menu.setScrollableInsets(new Insets.Int(10, 10, 20, 20));
		View item = new View(new Rect.Int(5, 6, 50, 20));
		menu.addMenuItem(item, null, false);
		menuView.pushMenu(menu, false);

		Point p = View.convertPoint(item, scene, Point.POINT_ZERO);
		// The offsets add up: menu view at 40, inset 10 and item at 5 give 55 across; 30, 20 and 6
		// give 56 down.
		assertEquals(40 + 10 + 5, p.getX());
		assertEquals(30 + 20 + 6, p.getY());
	}
}
