/*
 * Stand-in for the phone, driven from the console: not rebuilt here. It starts the game on the
 * Device stand-in and reads one input a line, from the file named by -Dinput (a file or a named
 * pipe) or else from standard input:
 *
 *   tap X Y               a tap at screen coordinates
 *   drag X1 Y1 X2 Y2      a drag from one point to another
 *   key NAME              back, menu, up, down, left, right or center
 *   type TEXT             TEXT into the open dialog's field
 *   button N|TEXT         presses the open dialog's button N (from 0) or the one reading TEXT
 *   tilt X Y Z            holds the device so that its accelerometer reads X, Y, Z (m/s²)
 *   wait SECONDS          lets the game run
 *   screen                prints the scene, each visible label, button and selector with its
 *                         text and rectangle, and any open dialog
 *   quit                  leaves the game
 *
 * Lines starting with # are skipped. The game's saved files are kept in the folder named by
 * -Ddata (device-data by default), so a second run starts where the first one left off. It is a
 * JUnit class only because Robolectric needs its runner; it is left out of the ordinary test run
 * (run it with -Dtest=ConsoleDevice).
 */
package com.welronix.stubs.device;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingSoundPool.class)
public class ConsoleDevice {
	@Test
	public void run() throws Exception {
		PrintStream out = System.out;
		String input = System.getProperty("input");
		BufferedReader reader = new BufferedReader(input != null && input.length() > 0 ? new FileReader(input)
				: new InputStreamReader(System.in));
		Device device = new Device(new File(System.getProperty("data", "device-data")));
		device.start();
		out.println("> the game is running (server stand-in at " + device.getServer().getAddress() + ")");
		try {
			String line;
			while (!device.hasQuit() && (line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				out.println("> " + line);
				try {
					perform(device, line, out);
				} catch (RuntimeException e) {
					out.println("! " + e.getMessage());
				}
				for (Intent i : device.newIntents())
					out.println("  intent " + i.getAction() + " " + i.getData());
				if (device.hasQuit())
					out.println("> the game has quit");
			}
		} finally {
			device.close();
			reader.close();
		}
	}

	private static void perform(Device device, String line, PrintStream out) {
		String[] w = line.split("\\s+");
		String rest = line.substring(w[0].length()).trim();
		switch (w[0]) {
		case "tap":
			device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
			break;
		case "drag":
			device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
			break;
		case "key":
			device.key(w[1]);
			break;
		case "type":
			device.type(rest);
			break;
		case "button":
			device.button(rest);
			break;
		case "tilt":
			device.tilt(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
			break;
		case "wait":
			device.run(Float.parseFloat(w[1]));
			break;
		case "screen":
			out.print(device.screen());
			break;
		case "quit":
			device.close();
			break;
		default:
			throw new IllegalArgumentException("Unknown input: " + line);
		}
	}
}
