/*
 * A one-player Game where each frame presents a preset set of standing pins, and only clearing
 * them counts. At each frame change it picks a group from that frame's row of
 * spareChallengeGroups, then a setup from that group. It marks the pins in pinInitiallyStanding,
 * which shouldResetPin exposes, and notifies the listener. updateGameForPinsStanding turns each
 * result into calls to Game's own update, and it skips strikes and the tenth frame's third ball.
 * The setup and its name are saved along with the Game state.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.system.saving.StateSaver;

import java.util.Arrays;

public class SpareChallengeGame extends Game {
	/**
	 * Names, setup groups and the values in spareChallengeGroups share one index; there are 15 of
	 * each.
	 */
	static final String[] spareChallengeNames = new String[] {
		"Single Pin",
		"Sleeper",
		"Easy",
		"Baby Split",
		"Wide Split",
		"Mess",
		"Bucket",
		"Rail",
		"Wider Split",
		"Washout",
		"Big One",
		"Really Wide",
		"Greek Church",
		"Good Luck",
		"Random"
	};
	
	/**
	 * Each setup lists the pin numbers 1–10 that stand. A first value above 100 switches to a
	 * random draw, and Single Pin uses this to stand one random pin.
	 */
	static final byte spareChallengeSetups[][][] = new byte[][][] {
		// Single Pin
		{ {101, 1,2,3,4,5,6,7,8,9,10} },
		// Sleeper
		{ {2,8}, {3,9}, {1,5} },
		// Easy
		{ {1,2},{2,4},{4,7},{5,8},{1,3},{3,6},{6,10},{5,9} },
		// Baby Split
		{ {2,7}, {3,8}, {2,9}, {3,10} },
		// Wide Split
		{ {4,5}, {5,6}, {7,8}, {8,9}, {9,10} },
		// Mess
		{ {1,2,3,4,5,7,8}, {1,2,3,5,6,9,10} },
		// Bucket
		{ {2,4,5,8}, {3,5,6,9} },
		// Rail
		{ {1,2,4,7}, {1,3,6,10} },
		// Wider Split
		{ {5,7}, {5,10} },
		// Washout
		{ {1,2,4,10}, {1,4,7,10}, {1,3,6,7}, {1,6,7,10} },
		// Big One
		{ {2,10},
			{4,10},
		{4,7,10}, {3,7}, {6,7}, {6,7,10} },
		// Really Wide
		{ {4,6,10}, {4,6,7}, {4,6}, {4,6,7,10} },
		// Greek Church
		{ {4,6,7,8,10}, {4,6,7,9,10} },
		// Good Luck
		{ {7,10}, {5,7,10}, {1,7,10}, {7,8,9,10} },
		
		// Random: first value minus 100 pins are picked from the rest
		{ {103,1,2,3,4,5,6,7,8,9,10},
			{104,1,2,3,4,5,6,7,8,9,10},
			{105,1,2,3,4,5,6,7,8,9,10},
			{106,1,2,3,4,5,6,7,8,9,10},
			{107,1,2,3,4,5,6,7,8,9,10}
		}
	};
	
	/**
	 * Rows are indexed by getFrame(), and each entry is a group index picked uniformly. Frame
	 * five, for example, draws from Mess, Bucket or Random.
	 */
	static final byte spareChallengeGroups[][] = new byte[][] {
		{0, 1, 2},		// frame one
		{1, 2, 3},		// frame two
		{2, 3, 4},		// frame three
		{3, 4, 5},		// frame four
		{5, 6, 14},		// frame five
		{6, 7, 8},		// frame six
		{7, 8, 9},		// frame seven
		{8, 9, 10},		// frame eight
		{10, 11, 14},		// frame nine
		{11, 12, 13, 14},	// frame ten
	};
	
	/**
	 * Indexed by pin number minus one.
	 */
	private boolean[] pinInitiallyStanding = new boolean[10];
	/**
	 * The number of pins in the current setup.
	 */
	private int pinStandingCount;
	private String challengeName;
	public ConfigurationChangeListener configurationChangeListener;
	
	protected SpareChallengeGame(){
	}
	
	public SpareChallengeGame(Player player, OilPattern oilPattern) {
		super(new Player[]{ player }, oilPattern);
		choosePinConfiguration();
	}
	
	/**
	 * Any pin left standing is reported to Game as all ten standing, which is a miss. On a clear,
	 * a first ball is first passed as a miss. Ball 0 is then set to 10 minus the setup's pin count
	 * (8 for a two-pin setup), as if a first ball had left exactly those pins, before reporting
	 * all pins down.
	 */
	public void updateGameForPinsStanding(int pinsUpAfterBall) {
		int frameBeforeUpdate = getFrame();
		if (pinsUpAfterBall != 0)
			super.updateGameForPinsStanding(10);	// failures
		else {
			if (getBall() == 0)
				super.updateGameForPinsStanding(10);	// disregard strikes
			Scores scores = getScoresForPlayer(getCurrentPlayer());
			scores.setSubscore(getFrame(),0,10-pinStandingCount);
			super.updateGameForPinsStanding(0);
		}
		if (getBall() == 2)
			super.updateGameForPinsStanding(0);	// third ball doesn't advance
		if (frameBeforeUpdate != getFrame())
			choosePinConfiguration();
	}

	private void choosePinConfiguration() {
		Arrays.fill(pinInitiallyStanding, false);
		int frame = getFrame();
		// PBAMain.random is shared across the program, so the draws here depend on its other uses.
		int group = spareChallengeGroups[frame][PBAMain.random.nextInt(spareChallengeGroups[frame].length)];
		challengeName = spareChallengeNames[group];
		System.out.println("chose challenge "+challengeName);
		byte[] setup = spareChallengeSetups[group][PBAMain.random.nextInt(spareChallengeSetups[group].length)];
		if (setup[0] > 100) {
			pinStandingCount = setup[0]-100;
			// Copied because choosePinsRandomly rearranges its array, and otherwise it would alter
			// the static setup table.
			byte[] possibilities = new byte[setup.length-1];
			System.arraycopy(setup, 1, possibilities, 0, possibilities.length);
			choosePinsRandomly(pinStandingCount, possibilities);
		}
		else {
			for (int i=0;i<setup.length;i++)
				pinInitiallyStanding[ setup[i]-1 ] = true;
			pinStandingCount = setup.length;
		}
		
		// The constructor calls this before any listener can be set, so the first setup is never
		// reported from here.
		if (configurationChangeListener != null)
			configurationChangeListener.configurationChanged(this);
	}
	
	/**
	 * Draws without replacement. Each pick comes from the first length-i entries, and then the
	 * tail shifts left over it. Picking index 3 from pins 1–10 stands pin 4 and moves entries 4–9
	 * down to 3–8.
	 */
	private void choosePinsRandomly(int numberToChoose, byte[] possibilities) {
		for (int i=0;i<numberToChoose;i++) {
			int chooseIndex = PBAMain.random.nextInt(possibilities.length-i);
			pinInitiallyStanding[ possibilities[chooseIndex]-1 ] = true;
			System.arraycopy(possibilities, chooseIndex+1, possibilities, chooseIndex, possibilities.length-chooseIndex-i-1);
		}
	}

	public boolean shouldResetPin(int pinIndex){
		return pinInitiallyStanding[pinIndex];
	}
	
	public boolean getShouldSavePinsForNextBall(){
		return false;
	}
	
	public String getChallengeName() {
		return challengeName;
	}
	
	/**
	 * The third tenth-frame ball counts as bowled once the second is, since this game never plays
	 * it. This lets Scores.canCompletelyDetermineScore finish frame 9.
	 */
	public boolean hasBowled(Player player, int frameNumber, int ballNumber) {
		return frameNumber == 9 && ballNumber == 2 ? hasBowled(player,9,1) : super.hasBowled(player, frameNumber, ballNumber);
	}
	
	public void saveState(StateSaver saver) {
		super.saveState(saver);
		saver.set("pinStandingCount", pinStandingCount);
		saver.set("challengeName", challengeName);
		for (int i=0;i<10;i++)
			saver.set("ps"+i, pinInitiallyStanding[i]);
	}
	
	/**
	 * Restores the setup without calling choosePinConfiguration, so a loaded game keeps the same
	 * pins and no listener is notified.
	 */
	public void loadState(StateSaver loader) {
		super.loadState(loader);
		pinStandingCount = loader.getInt("pinStandingCount");
		challengeName = loader.getString("challengeName");
		for (int i=0;i<10;i++)
			pinInitiallyStanding[i] = loader.getBoolean("ps"+i);
	}

	public interface ConfigurationChangeListener {
		public void configurationChanged(SpareChallengeGame game);
	}
}
