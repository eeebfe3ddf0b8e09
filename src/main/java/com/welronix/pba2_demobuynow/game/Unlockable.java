/*
 * Keeps a static registry of unlockable items keyed by string id, filled once in the static
 * initializer with every entry locked; the extra entries in the guarded block are registered only
 * when PBAMain.demo is false. Callers look items up by id or enumerate them and change their
 * unlocked flag. saveState and loadState hand the StateSaver a private Savable wrapper that writes
 * one boolean per registered id and, on load, restores only saved keys that match a registered id.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Unlockable {
	/**
	 * Shared by all static methods and never cleared; registering an id a second time would
	 * replace the earlier object.
	 */
	private static Hashtable unlockables = new Hashtable();
	private String id;
	private boolean unlocked;
	private String name;

	static {
		createUnlockable("BowlingBall:Massive", "Extra Heavy Ball");
		createUnlockable("BowlingBall:Hyper", "Turbo Ball");
		createUnlockable("BowlingBall:Bouncy", "Bouncy Ball");
		createUnlockable("BowlingBall:BeachballTexture", "Beach Ball");
		createUnlockable("BowlingBall:Bumper", "Bumper Bowling");
		createUnlockable("BowlingBall:Spinner", "Spinner");

		if (!PBAMain.demo) {
			createUnlockable("BowlingBall:Catapult", "Catapult");
			createUnlockable("BowlingBall:Bomb", "Exploding Ball");
			createUnlockable("BowlingBall:Slider", "Slider");
			createUnlockable("BowlingBall:TurkeyBallTexture", "Turkey Ball");
			createUnlockable("BowlingBall:HamboneBallTexture", "Hambone Ball");
			createUnlockable("BowlingBall:CloudsTexture", "Cloudy Ball");
			createUnlockable("BowlingBall:EarthTexture", "Planet Earth");
			createUnlockable("BowlingBall:FlamesTexture", "Flame Ball");
			createUnlockable("BowlingBall:LightningTexture", "Lightning Ball");
			createUnlockable("BowlingBall:SpadesTexture", "Spades Ball");
			createUnlockable("BowlingBall:AmericaTexture", "USA Ball");
			createUnlockable("BowlingBall:LumberLiquidatorss", "Lumber Liquidators Ball");
		}

		createUnlockable("HyperactiveBowler", "Hyperactive Bowler Mode");
	}

	protected Unlockable(String id, String name, boolean isUnlocked) {
		this.id = id;
		this.unlocked = isUnlocked;
		this.name = name;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean b) {
		unlocked = b;
	}

	public String getID() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	/**
	 * Returns null for an id that was never registered, which the load path relies on to skip
	 * unknown keys.
	 */
	public static Unlockable getUnlockable(String id) {
		return (Unlockable) unlockables.get(id);
	}

	public static Enumeration getAllUnlockables() {
		return unlockables.elements();
	}

	private static void createUnlockable(String id, String name) {
		unlockables.put(id, new Unlockable(id, name, false));
	}
	
	public static void saveState(StateSaver saver, String keyToUse) {
		// The flags themselves are written by UnlockableSavable.saveState; this only stores the
		// wrapper under keyToUse.
		saver.set(keyToUse, new UnlockableSavable());
	}
	
	public static void loadState(StateSaver loader, String keyToUse) {
		loader.getObject(keyToUse, new UnlockableSavable());
	}
	
	private static class UnlockableSavable implements Savable {
		public void saveState(StateSaver saver) {
			// Each entry is saved under its own id, so an id must not change or saved progress
			// will no longer match it.
			Enumeration enumeration = unlockables.keys();
			while (enumeration.hasMoreElements()) {
				Unlockable unlockable = getUnlockable((String) enumeration.nextElement());
				saver.set(unlockable.getID(), unlockable.isUnlocked());
			}
		}

		public void loadState(StateSaver loader) {
			// Walks the saved keys rather than the registry, so registered ids missing from the
			// data keep their current state, and saved ids not registered here (such as
			// full-version ids in a demo) are dropped by the null check.
			Vector allKeys = loader.getAllKeys();
			int max = allKeys.size();
			for (int i = 0; i < max; i++) {
				Unlockable unlockable = getUnlockable((String) allKeys.elementAt(i));
				if (unlockable != null)
					unlockable.setUnlocked(loader.getBoolean(unlockable.getID()));
			}
		}
	}
}
