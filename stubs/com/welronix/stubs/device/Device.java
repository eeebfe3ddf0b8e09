/*
 * Stand-in for the phone the game runs on: not rebuilt here. Under Robolectric it starts the
 * server stand-in on loopback, then the game's activity (PBAMain) with its saved files copied in
 * from a folder, and then plays the user's part: taps, drags and keys go to the game's GL view as
 * Android input events, text and button presses go to the open Android dialog, and screen() tells
 * what the display shows. It has an accelerometer, lying flat until tilted, whose reading goes to
 * the game's listeners as a phone's sensor streams it. Between inputs the game runs: its Director
 * and render threads go on by themselves while this thread runs the Android main looper.
 */
package com.welronix.stubs.device;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.welronix.net.HttpRunner;
import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.stubs.AnalyticsService;
import com.welronix.stubs.server.GameServer;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.Scene;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.Event;
import com.welronix.ui.node.Label;
import com.welronix.util.Rect;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

public class Device {
	/** Sounds at least this long play as music; the rest are short effects. */
	private static final int MUSIC_LENGTH_MS = 60000;
	private static final int EFFECT_LENGTH_MS = 800;

	private final File dataDir;
	private GameServer server;
	private ActivityController<PBAMain> controller;
	private PBAMain activity;
	private boolean quit;
	private boolean closed;
	private int intentsSeen;
	private Sensor accelerometer;
	/** The accelerometer's reading in m/s² along the device's axes. */
	private float[] tilt = { 0, 0, SensorManager.GRAVITY_EARTH };

	/**
	 * @param dataDir the folder the game's saved files are kept in between runs; null keeps them
	 *        only for this run
	 */
	public Device(File dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * Starts the server and analytics stand-ins, then the game, and runs it for a moment.
	 */
	public void start() throws IOException {
		server = GameServer.start(0);
		AnalyticsService.install();
		registerSounds();
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		if (dataDir != null && dataDir.isDirectory()) {
			for (File f : dataDir.listFiles()) {
				if (f.isFile())
					Files.copy(f.toPath(), new File(files, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		controller = Robolectric.buildActivity(PBAMain.class);
		activity = controller.get();
		Layout.getBuild().put(HttpRunner.SERVER_ADDRESS_KEY, server.getAddress());
		controller.create().start().resume().visible();
		settle();
	}

	public GameServer getServer() {
		return server;
	}

	public PBAMain getActivity() {
		return activity;
	}

	/**
	 * The media player of the host knows nothing of the game's sound files: tell it their lengths.
	 */
	private void registerSounds() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Resources res = RuntimeEnvironment.getApplication().getResources();
		try {
			Class<?> raw = Class.forName(pkg + ".R$raw");
			for (Field f : raw.getFields()) {
				int id = f.getInt(null);
				String name = res.getResourceEntryName(id);
				int length = name.startsWith("music") ? MUSIC_LENGTH_MS : EFFECT_LENGTH_MS;
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
						new ShadowMediaPlayer.MediaInfo(length, 0));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No raw resources: " + e);
		}
	}

	private static SensorManager sensorManager() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	/**
	 * Holds the device so that the accelerometer reads x, y, z (m/s²), until the next tilt.
	 */
	public void tilt(float x, float y, float z) {
		tilt = new float[] { x, y, z };
		sendTilt();
	}

	/**
	 * To every listener: the game registers only for the accelerometer, from its own thread, and
	 * this form of the call reads the listeners under the sensor manager's lock.
	 */
	private void sendTilt() {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, tilt.clone()).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/**
	 * Lets the game run for some seconds: the main looper runs here while the game's own threads
	 * go on.
	 */
	public void run(float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			sendTilt();
			shadowOf(Looper.getMainLooper()).idle();
			checkQuit();
			if (quit)
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the game run until what it shows stops changing (menus have slid in, fades are over),
	 * for at most a few seconds.
	 */
	public void settle() {
		waitForInputTaken();
		run(0.3f);
		String last = screen();
		long end = System.currentTimeMillis() + 6000;
		while (!quit && System.currentTimeMillis() < end) {
			run(0.25f);
			String now = screen();
			if (now.equals(last) && !busy())
				return;
			last = now;
		}
	}

	/**
	 * Waits, at most 6 s, until the game's thread has taken the inputs sent so far: while it is
	 * still loading, the screen does not change and settle alone would stop too soon.
	 */
	private void waitForInputTaken() {
		final AtomicBoolean taken = new AtomicBoolean();
		Director.getDirector().queueEvent(new Event(SystemClock.uptimeMillis()) {
			public boolean dispatch(com.welronix.ui.View view) {
				taken.set(true);
				return false;
			}
		});
		long end = System.currentTimeMillis() + 6000;
		while (!quit && !taken.get() && System.currentTimeMillis() < end)
			run(0.05f);
	}

	/**
	 * Whether a fade or a change of menus is still going on, during which input is not taken.
	 */
	private boolean busy() {
		if (Director.isFadeInProgress())
			return true;
		BowlingScene lane = activity.getMenuBackgroundBowlingScene();
		return Director.getCurrentScene() == lane && lane.isMenuVisible() && !lane.getMenuViewport().isInteractionEnabled();
	}

	public boolean hasQuit() {
		checkQuit();
		return quit;
	}

	private void checkQuit() {
		if (!quit && activity.isFinishing()) {
			quit = true;
			stopActivity();
		}
	}

	private View glView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildCount() > 0 ? content.getChildAt(0) : content;
	}

	/**
	 * From game screen coordinates to those of the GL view on the display.
	 */
	private float[] toView(float x, float y) {
		View v = glView();
		float sw = Director.screenSize.width, sh = Director.screenSize.height;
		if (v.getWidth() > 0 && v.getHeight() > 0 && (v.getWidth() >= v.getHeight()) != (sw >= sh)) {
			// The view is upright while the game is sideways: turned a quarter.
			return new float[] { (sh - y) * v.getWidth() / sh, x * v.getHeight() / sw };
		}
		float fx = v.getWidth() > 0 ? v.getWidth() / sw : 1;
		float fy = v.getHeight() > 0 ? v.getHeight() / sh : 1;
		return new float[] { x * fx, y * fy };
	}

	private void touch(int action, long down, float x, float y) {
		float[] p = toView(x, y);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
		glView().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Waits, at most 6 s, while a fade or a change of menus goes on, during which items are still
	 * moving and input is not taken: a user taps once the screen has come to rest.
	 */
	private void waitWhileBusy() {
		long end = System.currentTimeMillis() + 6000;
		while (!quit && busy() && System.currentTimeMillis() < end)
			run(0.05f);
	}

	public void tap(float x, float y) {
		waitWhileBusy();
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x, y);
		run(0.1f);
		touch(MotionEvent.ACTION_UP, down, x, y);
		settle();
	}

	public void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, down, x1, y1);
		run(0.05f);
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			run(0.03f);
		}
		touch(MotionEvent.ACTION_UP, down, x2, y2);
		settle();
	}

	/**
	 * A key: back, menu, up, down, left, right or center.
	 */
	public void key(String name) {
		int code;
		switch (name) {
		case "back": code = KeyEvent.KEYCODE_BACK; break;
		case "menu": code = KeyEvent.KEYCODE_MENU; break;
		case "up": code = KeyEvent.KEYCODE_DPAD_UP; break;
		case "down": code = KeyEvent.KEYCODE_DPAD_DOWN; break;
		case "left": code = KeyEvent.KEYCODE_DPAD_LEFT; break;
		case "right": code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
		case "center": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
		default: throw new IllegalArgumentException("Unknown key " + name);
		}
		glView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(0.05f);
		glView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
	}

	private AlertDialog openDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Types into the text field of the open dialog, replacing what is there.
	 */
	public void type(String text) {
		AlertDialog d = openDialog();
		EditText field = d == null ? null : findEditText(d.getWindow().getDecorView());
		if (field == null)
			throw new IllegalStateException("No dialog with a text field is open");
		field.setText(text);
		run(0.1f);
	}

	private static EditText findEditText(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEditText(g.getChildAt(i));
				if (e != null)
					return e;
			}
		}
		return null;
	}

	/**
	 * Presses a button of the open dialog, by its number (from 0, in the game's order) or its text.
	 */
	public void button(String which) {
		AlertDialog d = openDialog();
		if (d == null)
			throw new IllegalStateException("No dialog is open");
		String title = which;
		DialogView dialog = Director.getDialog();
		if (which.matches("\\d+") && dialog != null)
			title = dialog.getButtons()[Integer.parseInt(which)];
		int[] kinds = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int kind : kinds) {
			Button b = d.getButton(kind);
			if (b != null && b.getVisibility() == View.VISIBLE && title.contentEquals(b.getText())) {
				b.performClick();
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("The dialog has no button " + which);
	}

	/**
	 * One thing on screen: a label, button or selector with its text and rectangle.
	 */
	public static class Item {
		public final String kind;
		public final String text;
		public final Rect rect;

		Item(String kind, String text, Rect rect) {
			this.kind = kind;
			this.text = text;
			this.rect = rect;
		}

		public int centerX() {
			return (int) (rect.getX() + rect.getWidth() / 2);
		}

		public int centerY() {
			return (int) (rect.getY() + rect.getHeight() / 2);
		}

		public String toString() {
			return kind + " \"" + text + "\" at " + (int) rect.getX() + "," + (int) rect.getY() + " " + (int) rect.getWidth() + "x" + (int) rect.getHeight();
		}
	}

	/**
	 * The visible labels, buttons and selectors of the current scene, front to back order of
	 * drawing.
	 */
	public List<Item> items() {
		List<Item> list = new ArrayList<Item>();
		Scene scene = Director.getCurrentScene();
		if (scene != null)
			collect(scene, scene, list);
		return list;
	}

	private void collect(Scene scene, com.welronix.ui.View view, List<Item> list) {
		if (!view.isVisible() || view.getOpacity() <= 0.01f)
			return;
		if (view != scene) {
			Rect r = Node.convertRect(view.getSuperView(), scene, view.getRect());
			boolean onScreen = r != null && r.getX() < Director.screenSize.width && r.getY() < Director.screenSize.height
					&& r.getX() + r.getWidth() > 0 && r.getY() + r.getHeight() > 0;
			if (view instanceof com.welronix.ui.control.Button) {
				String title = ((com.welronix.ui.control.Button) view).getTitle();
				if (onScreen)
					list.add(new Item("button", title == null ? "" : title, r));
				return;
			}
			if (view instanceof SelectorWidget) {
				SelectorWidget s = (SelectorWidget) view;
				if (onScreen)
					list.add(new Item("selector", s.getTitle() + ": " + s.getSelectedItem().name, r));
				return;
			}
			if (view instanceof Label) {
				String text = ((Label) view).getText();
				if (onScreen && text != null && text.length() > 0)
					list.add(new Item("label", text, r));
				return;
			}
		}
		java.util.Vector<Node> children = view.getChildren();
		if (children == null)
			return;
		for (int i = 0; i < children.size(); i++) {
			Node n = children.elementAt(i);
			if (n instanceof com.welronix.ui.View)
				collect(scene, (com.welronix.ui.View) n, list);
		}
	}

	/**
	 * The first visible item whose text is the given one (or, failing that, starts with it).
	 */
	public Item find(String text) {
		List<Item> items = items();
		for (Item i : items)
			if (i.text.equals(text))
				return i;
		for (Item i : items)
			if (i.text.startsWith(text))
				return i;
		return null;
	}

	/**
	 * Taps the middle of the item with that text.
	 */
	public void tapText(String text) {
		waitWhileBusy();
		Item i = find(text);
		if (i == null)
			throw new IllegalStateException("Nothing on screen reads \"" + text + "\":\n" + screen());
		tap(i.centerX(), i.centerY());
	}

	/**
	 * The open dialog's text, buttons and field, or null.
	 */
	public String dialogText() {
		AlertDialog d = openDialog();
		if (d == null)
			return null;
		StringBuilder sb = new StringBuilder();
		sb.append("dialog \"").append(shadowOf(d).getMessage()).append("\"");
		EditText field = findEditText(d.getWindow().getDecorView());
		if (field != null)
			sb.append(" field \"").append(field.getText()).append("\"");
		DialogView dialog = Director.getDialog();
		if (dialog != null) {
			String[] buttons = dialog.getButtons();
			for (int i = 0; i < buttons.length; i++)
				sb.append(" [").append(i).append(": ").append(buttons[i]).append("]");
		}
		return sb.toString();
	}

	/**
	 * The activities the game asked Android to start since the last call, such as a store page.
	 */
	public List<Intent> newIntents() {
		List<Intent> list = new ArrayList<Intent>();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			list.add(i);
		while ((i = shadowOf(activity).getNextStartedActivity()) != null)
			list.add(i);
		intentsSeen += list.size();
		return list;
	}

	/**
	 * What the display shows, as text.
	 */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Scene scene = Director.getCurrentScene();
		sb.append("scene ").append(scene == null ? "none" : scene.getClass().getSimpleName()).append('\n');
		for (Item i : items())
			sb.append("  ").append(i).append('\n');
		String dialog = dialogText();
		if (dialog != null)
			sb.append("  ").append(dialog).append('\n');
		return sb.toString();
	}

	/**
	 * The user leaves the game: it is paused and stopped, which saves its state.
	 */
	private void stopActivity() {
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		saveFiles();
	}

	private void saveFiles() {
		if (dataDir == null)
			return;
		dataDir.mkdirs();
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		File[] saved = files.listFiles();
		if (saved == null)
			return;
		for (File f : saved) {
			if (f.isFile()) {
				try {
					Files.copy(f.toPath(), new File(dataDir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					System.err.println("Could not keep " + f.getName() + ": " + e);
				}
			}
		}
	}

	/**
	 * Ends the run: the game is left (if it has not quit) and the server stopped.
	 */
	public void close() {
		if (closed)
			return;
		closed = true;
		if (!quit) {
			quit = true;
			stopActivity();
		}
		if (server != null)
			server.stop();
	}
}
