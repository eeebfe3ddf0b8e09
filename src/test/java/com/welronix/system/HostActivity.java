package com.welronix.system;

/**
 * The smallest ConcreteApplication, for tests of the engine's storage and layout below the game.
 * Its package is the engine's, so resources are looked up in the package the manifest names.
 */
public class HostActivity extends ConcreteApplication {
	@Override
	public String getPackage() {
		return "com.welronix.pba2_demobuynow";
	}
}
