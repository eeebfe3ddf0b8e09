package com.welronix.pba2_demobuynow.controllers;

import com.welronix.pba2_demobuynow.game.Unlockable;
import com.welronix.system.Preferences;

import java.util.Enumeration;

/**
 * The cheats the cheat menu switches on. Once any cheat has been on, cheatCodesHaveBeenUsed
 * stays set, across launches, until statistics are reset with every cheat off; while it is set
 * no score is posted online.
 */
public class CheatCodeMonitor {
	private static final String USED_KEY = "cheatCodesHaveBeenUsed";

	public static boolean cheatCodesHaveBeenUsed = Preferences.getSharedPreferences().getBoolean(USED_KEY);
	public static boolean startOnLastFrameCheatActive;
	public static boolean startOnLastRoundCheatActive;
	public static boolean allStrikeCheatActive;
	public static boolean alwaysPlayWesMalottCheatActive;
	public static boolean pausePhysicsOnTouchDownCheatActive;

	private CheatCodeMonitor() {
	}

	/**
	 * Unlocking everything counts as cheating.
	 */
	public static void activateUnlockAll() {
		setAllUnlocked(true);
		cheatCodesHaveBeenUsed = true;
		updateCheatCodesHaveBeenUsed();
	}

	public static void activateLockAll() {
		setAllUnlocked(false);
	}

	/**
	 * Sets cheatCodesHaveBeenUsed if any cheat is on (it never clears it) and stores it.
	 */
	public static void updateCheatCodesHaveBeenUsed() {
		cheatCodesHaveBeenUsed = cheatCodesHaveBeenUsed || startOnLastFrameCheatActive || startOnLastRoundCheatActive
				|| allStrikeCheatActive || alwaysPlayWesMalottCheatActive || pausePhysicsOnTouchDownCheatActive;
		Preferences.getSharedPreferences().set(USED_KEY, cheatCodesHaveBeenUsed);
	}

	private static void setAllUnlocked(boolean unlocked) {
		Enumeration unlockables = Unlockable.getAllUnlockables();
		while (unlockables.hasMoreElements())
			((Unlockable)unlockables.nextElement()).setUnlocked(unlocked);
	}
}
