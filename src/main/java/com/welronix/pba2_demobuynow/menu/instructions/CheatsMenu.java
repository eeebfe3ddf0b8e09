/*
 * Builds a debug cheat page whose buttons act at once, while its five on/off selectors are copied
 * into CheatCodeMonitor's static flags only when the menu disappears. The three buttons declared
 * as field initializers are added before the constructor body runs. As a result they appear above
 * Fill Personal Scores, the selectors and the back button. Selector index 0 means Off and 1 means
 * On, matching both the order built by makeOnOffItems and the 0/1 mapping used when reading and
 * writing CheatCodeMonitor. The FPS flag is static, so its state and button title carry over
 * between instances of this menu.
 */
package com.welronix.pba2_demobuynow.menu.instructions;

import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreResultListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.menu.highscores.HighScoresEntryController;
import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

import java.util.Vector;

public class CheatsMenu extends PBAMenu
{
    /**
     * Field initializers like this run right after the superclass constructor, so the button
     * exists before the constructor body starts; each click alternates between unlocking and
     * locking everything through toggleAllLocked.
     */
    private Button unlockEverythingButton = addButton("Unlock all", new Button.Listener() {
        public void buttonClicked(Button button) {
            toggleAllLocked();
        }
    }, 0);
    /**
     * Kept as a field so makeCoolBalls can disable it and retitle it after the first click.
     */
    private Button makeCoolBallsButton = addButton("Make cool balls", new Button.Listener() {
        public void buttonClicked(Button button) {
            makeCoolBalls();
        }
    }, 0);
    
    /**
     * Static so the choice outlives this menu; each new CheatsMenu reads it to pick its button
     * title.
     */
    private static boolean showFPS;
    
    /**
     * The title given here is replaced by resetShowFPSTitle in the constructor. It is replaced
     * again after each click, which flips the flag, passes it to Director and then updates the
     * text.
     */
    private Button showFPSButton = addButton("Show FPS", new Button.Listener() {
        public void buttonClicked(Button button) {
            showFPS = !showFPS;
            Director.setShowFPS(showFPS);
            resetShowFPSTitle();
        }
    }, 0);
    
    /**
     * Each selector mirrors one CheatCodeMonitor flag: it is seeded from the flag in the
     * constructor and written back in menuWillDisappear.
     */
    private SelectorWidget startOnLastFrameSelector, startOnLastRoundSelector, allStrikesSelector, alwaysPlayWes, pausePhysicsWhileTouchingScreen;
    
    public CheatsMenu( MenuView parent )
    {
        super(parent, "Cheat");
        
        // This call works here because showFPSButton was already assigned by its field
        // initializer; if showFPS is still true from an earlier visit, the title becomes Hide
        // frame rate.
        resetShowFPSTitle();
        
        addButton("Fill Personal Scores", new Button.Listener() {
            public void buttonClicked( Button button ) {
                fillPersonalScores();
            }
        }, 0);
        
        // One Vector of Off/On items is shared by all five selectors, so the item order fixes what
        // index 0 and 1 mean for every one of them.
        Vector onOffItems = makeOnOffItems();
        startOnLastFrameSelector = new SelectorWidget("Start on Last Frame", onOffItems);
        // A true flag selects index 1 (On) and a false one index 0 (Off); the same pattern seeds
        // the four selectors below.
        startOnLastFrameSelector.setSelectedItemIndex(CheatCodeMonitor.startOnLastFrameCheatActive ? 1 : 0);
        addMenuItem(startOnLastFrameSelector);
        startOnLastRoundSelector = new SelectorWidget("Start on Last Round", onOffItems);
        startOnLastRoundSelector.setSelectedItemIndex(CheatCodeMonitor.startOnLastRoundCheatActive ? 1 : 0);
        addMenuItem(startOnLastRoundSelector);
        allStrikesSelector = new SelectorWidget("All strikes", onOffItems);
        allStrikesSelector.setSelectedItemIndex(CheatCodeMonitor.allStrikeCheatActive ? 1 : 0);
        addMenuItem(allStrikesSelector);
        alwaysPlayWes = new SelectorWidget("Always play Wes Malott", onOffItems);
        alwaysPlayWes.setSelectedItemIndex(CheatCodeMonitor.alwaysPlayWesMalottCheatActive ? 1 : 0);
        addMenuItem(alwaysPlayWes);
        pausePhysicsWhileTouchingScreen = new SelectorWidget("Pause Physics on Touch", onOffItems);
        pausePhysicsWhileTouchingScreen.setSelectedItemIndex(CheatCodeMonitor.pausePhysicsOnTouchDownCheatActive ? 1 : 0);
        addMenuItem(pausePhysicsWhileTouchingScreen);
        addStandardBackButton();
    }
    
    private void resetShowFPSTitle()
    {
        showFPSButton.setTitle(showFPS ? "Hide frame rate" : "Show frame rate");
    }

    /**
     * Passes only a label and an image name to SelectorWidget.Item; what an item means comes from
     * its position in the list built by makeOnOffItems.
     */
    private static class BooleanItem extends SelectorWidget.Item
    {
        public BooleanItem(String name, String imageName, boolean checked) {
            super(name, imageName);
        }
    }
    
    /**
     * Returns Off at index 0 and On at index 1; menuWillDisappear treats index 1 as on, so
     * swapping these two entries would invert every cheat.
     */
    private Vector makeOnOffItems()
    {
        Vector items = new Vector(2);
        items.addElement(new BooleanItem("Off", "orb_red.png", false));
        items.addElement(new BooleanItem("On", "orb_green.png", true));
        return items;
    }
    
    /**
     * Starts false, so the first click unlocks everything and retitles the button Lock all; the
     * second locks all and restores Unlock all, and so on.
     */
    private boolean shouldLock;
    private void toggleAllLocked()
    {
        if (shouldLock) {
            unlockEverythingButton.setTitle("Unlock all");
            CheatCodeMonitor.activateLockAll();
        }
        else {
            unlockEverythingButton.setTitle("Lock all");
            CheatCodeMonitor.activateUnlockAll();
        }
            
        // Flipped after the action so the next click does the opposite one.
        shouldLock = !shouldLock;
    }
    
    private void makeCoolBalls()
    {
        // Disabled first, so the special balls are added at most once per CheatsMenu instance.
        makeCoolBallsButton.setInteractionEnabled(false);
        makeCoolBallsButton.setTitle("Done!");
        // The additions go to this clone, and only the setBalls call at the end installs the
        // enlarged list.
        Vector balls = (Vector)BowlingBall.getBalls(false).clone();
        BowlingBall someBall;
        if (!PBAMain.demo) {
	        someBall = BowlingBall.createSpecialBall("BowlingBall:Bomb");
	        // Every special ball in this method gets this same mass value.
	        someBall.setMass(7.2574778f);
	        someBall.setName("Bomb ball");
	        someBall.setTextureName("texture_flames");
	        balls.addElement(someBall);
        }
        // massive, hyper, bumper and spinner keep their own variables because the demo branch
        // below retextures them after they are already in the list.
        BowlingBall massive = BowlingBall.createSpecialBall("BowlingBall:Massive");
        massive.setMass(7.2574778f);
        massive.setName("Massive Ball");
        massive.setTextureName("texture_earth");
        balls.addElement(massive);
        BowlingBall hyper = BowlingBall.createSpecialBall("BowlingBall:Hyper");
        hyper.setMass(7.2574778f);
        hyper.setName("Fast Ball");
        hyper.setTextureName("texture_lightning");
        balls.addElement(hyper);
        // Reusing someBall does not remove the earlier ball, which is already in the list.
        someBall = BowlingBall.createSpecialBall("BowlingBall:Bouncy");
        someBall.setMass(7.2574778f);
        someBall.setName("Bouncy Ball");
        someBall.setTextureName("texture_beachball");
        balls.addElement(someBall);
        BowlingBall bumper = BowlingBall.createSpecialBall("BowlingBall:Bumper");
        bumper.setMass(7.2574778f);
        bumper.setName("Bumper Ball");
        bumper.setTextureName("texture_america");
        balls.addElement(bumper);
        BowlingBall spinner = BowlingBall.createSpecialBall("BowlingBall:Spinner");
        spinner.setMass(7.2574778f);
        spinner.setName("Hyper Spinner");
        spinner.setTextureName("texture_clouds");
        balls.addElement(spinner);
        if (!PBAMain.demo) {
	        someBall = BowlingBall.createSpecialBall("BowlingBall:Catapult");
	        someBall.setMass(7.2574778f);
	        someBall.setName("Fling me!");
	        someBall.setTextureName("texture_scrolls1");
	        balls.addElement(someBall);
	        someBall = BowlingBall.createSpecialBall("BowlingBall:Slider");
	        someBall.setMass(7.2574778f);
	        someBall.setName("Hook Master");
	        someBall.setTextureName("texture_spades");
	        balls.addElement(someBall);
        }
        else {
            // the demo uses different textures for the balls already added
            massive.setTextureName("texture_spiral1");
            hyper.setTextureName("texture_orangesparkle");
            bumper.setTextureName("texture_pink");
            spinner.setTextureName("texture_spiral6");
        }
        // Outside the demo the list grows by eight balls (bomb, massive, hyper, bouncy, bumper,
        // spinner, catapult, slider); in the demo it grows by five, without the bomb, catapult and
        // slider.
        BowlingBall.setBalls(balls);
    }
    
    /**
     * Puts ten offline scores, valued 0 through 9, into each of the easy, medium and hard tournament
     * tables. The same Score object goes to all three tables.
     */
    private void fillPersonalScores()
    {
        HighScores highscores = HighScores.getSharedHighScores();
        ScoreTables easyTable = highscores.get(HighScoresEntryController.TOURNAMENT_SCORE_EASY);
        ScoreTables mediumTable = highscores.get(HighScoresEntryController.TOURNAMENT_SCORE_MEDIUM);
        ScoreTables hardTable = highscores.get(HighScoresEntryController.TOURNAMENT_SCORE_HARD);
        // Its body is empty, so the results of the offline puts are dropped.
        ScoreResultListener resultIgnorer = new ScoreResultListener() {
            public void resultsReturned(String url, int result, int retryTime) {}
        };
        // Ten passes with scores 0 to 9 under the name Cheater give thirty puts across the three
        // tables.
        for (int i = 0; i < 10; ++i) {
            Score score = new Score("Cheater", i);
            easyTable.putScoreOffline(score, resultIgnorer);
            mediumTable.putScoreOffline(score, resultIgnorer);
            hardTable.putScoreOffline(score, resultIgnorer);
        }
    }

    /**
     * Changes take effect only here, when the menu goes away, not while the selectors are being
     * toggled.
     */
    @Override
    public void menuWillDisappear(boolean animated)
    {
        // Index 1 maps to true and any other index to false, for all five flags.
        CheatCodeMonitor.startOnLastFrameCheatActive = startOnLastFrameSelector.getSelectedItemIndex() == 1;
        CheatCodeMonitor.startOnLastRoundCheatActive = startOnLastRoundSelector.getSelectedItemIndex() == 1;
        CheatCodeMonitor.allStrikeCheatActive = allStrikesSelector.getSelectedItemIndex() == 1;
        CheatCodeMonitor.alwaysPlayWesMalottCheatActive = alwaysPlayWes.getSelectedItemIndex() == 1;
        CheatCodeMonitor.pausePhysicsOnTouchDownCheatActive = pausePhysicsWhileTouchingScreen.getSelectedItemIndex() == 1;
        // Called last, after all five flags hold the new selections.
        CheatCodeMonitor.updateCheatCodesHaveBeenUsed();
    }

}
