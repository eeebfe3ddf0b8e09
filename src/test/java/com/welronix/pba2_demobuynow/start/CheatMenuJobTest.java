/*
 * Runs the full app through the device stub to Help's About page and finds the logo by its type
 * rather than by text. It taps the logo's centre ten times, accepts the confirmation and runs
 * "Make cool balls". It then reads the ball list straight from BowlingBall and checks that five
 * added balls follow the three standard ones, in order.
 */
package com.welronix.pba2_demobuynow.start;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.View;
import com.welronix.ui.control.Menu;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class CheatMenuJobTest {
	/**
	 * Ten taps on About's logo ask first, then open the cheat menu, whose "Make cool balls" adds
	 * the demo's special balls to the player's balls.
	 */
	@Test
	public void theLogoOpensTheCheatMenuWhichMakesBalls() throws Exception {
		Device device = new Device(null);
		device.start();
		try {
			device.tapText("Sound Off");
			// The main menu's one button without a title: help
			device.tapText("");
			device.tapText("About");
			Menu about = PBAMain.instance.getMenuBackgroundBowlingScene().getMenuViewport().getTopMenu();
			View logo = null;
			// The logo is taken to be an interactive Sprite in the About menu. If several match,
			// the last one wins.
			for (int i = 0; i < about.getItemCount(); i++)
				if (about.getItem(i) instanceof Sprite && about.getItem(i).isInteractionEnabled())
					logo = about.getItem(i);
			assertNotNull(device.screen(), logo);
			// Converts the logo's rect from its parent's coordinates into the current scene's, so
			// the tap below lands on its centre.
			Rect r = Node.convertRect(logo.getSuperView(), Director.getCurrentScene(), logo.getRect());
			for (int i = 0; i < 10; i++)
				device.tap(r.getX() + r.getWidth() / 2, r.getY() + r.getHeight() / 2);
			assertNotNull(device.screen(), device.find("Are you sure you want to go to the super-secret cheat menu?"));
			device.tapText("Yes, I'm a cheater!");
			device.tapText("Make cool balls");
			assertNotNull(device.screen(), device.find("Done!"));

			List<String> names = new ArrayList<String>();
			// Reads the stored balls directly instead of paging through the chooser, so the order
			// checked is the list's own.
			Vector balls = BowlingBall.getBalls(false);
			for (int i = 0; i < balls.size(); i++)
				names.add(((BowlingBall)balls.elementAt(i)).getName());
			assertEquals("[Light, Medium, Heavy, Massive Ball, Fast Ball, Bouncy Ball, Bumper Ball, Hyper Spinner]", names.toString());
		} finally {
			device.close();
		}
	}
}
