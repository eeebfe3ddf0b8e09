package com.welronix.system;

import org.robolectric.Robolectric;

/**
 * The smallest ConcreteApplication, for tests of the engine's storage and layout below the game.
 * Its package is the engine's, so resources are looked up in the package the manifest names.
 */
public class HostActivity extends ConcreteApplication {
	@Override
	public String getPackage() {
		return "com.welronix.pba2_demobuynow";
	}

	/**
	 * Starts this host and the image statics, unless an application already runs: only one may
	 * exist in a test JVM.
	 */
	public static void startOnce() {
		if (getConcreteApplication() == null) {
			Robolectric.buildActivity(HostActivity.class).create();
			ImageManager.initStatics();
		}
	}
}
