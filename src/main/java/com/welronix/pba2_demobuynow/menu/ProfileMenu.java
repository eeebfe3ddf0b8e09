/*
 * Profile screen that lists player one's statistics as right-aligned labels, each with a value
 * placed to its right, followed by Edit Profile and Reset Statistics buttons and the standard back
 * button. Career and single-game figures appear only outside demo mode; the spare challenge
 * section is always shown. Name and hand are placeholders, filled from shared preferences each
 * time the menu appears, while every other value is read once in the constructor. After a reset a
 * fresh ProfileMenu replaces this one in the parent's stack, so the shown numbers match the
 * cleared statistics.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.game.Statistics;
import com.welronix.pba2_demobuynow.util.VectorUtil;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

import java.text.NumberFormat;
import java.util.Stack;

public class ProfileMenu extends TextDisplayMenu{
	private static final int EDGE_PADDING = 20;
	private static final int LABEL_VALUE_PADDING = 8; // the space between the label and the value aligned to the left
	private static final int	LABEL_WIDTH = 140;
	/**
	 * The value column fills what is left after the label column and both edge paddings; e.g. a
	 * width of 480 gives 480 - 140 - 40 = 300.
	 */
	private static final int	VALUE_WIDTH = Director.screenSize.width - LABEL_WIDTH - 2 * EDGE_PADDING;
	
	private Label name;
	private Label handValue;

	public ProfileMenu(MenuView parent) {
		super(parent, "Profile");
		Statistics p1Stats = PBAMain.instance.p1Stats;
		// Placeholder text that menuWillAppear replaces with the stored name.
		name = addHeading("<filled in on display>");
		addLabel("Bowls with:");
		handValue = addValue("<filled in on display>");
		
		if(!PBAMain.demo){
			addLabel("Career Winnings:");
			addValue("$"+NumberFormat.getInstance().format(p1Stats.getCareerWinnings()));
			
			// Sets the spacing for the next item, here putting a paragraph gap before the heading.
			nextSpacing = PARAGRAPH_SPACING;
			addHeading("Single Games & Tournaments");
			
			addLabel("Games Finished:");
			int games = p1Stats.getGamesCompleted();
			addValue(String.valueOf(games));
			addLabel("Won:");
			int wins = p1Stats.getGamesWon();
			addValue(wins+" ("+getPercentage(wins, games)+"%)");
			addLabel("Lost:");
			int losses = p1Stats.getGamesLost();
			addValue(losses+" ("+getPercentage(losses, games)+"%)");
			addLabel("Games Forfeit:");
			addValue(String.valueOf(p1Stats.getGamesForfeit()));
			addLabel("Strikes:");
			int strikes = p1Stats.getStrikes();
			addValue(strikes+" ("+getPercentage(strikes, p1Stats.getStrikesAttempted())+"%)");
			addLabel("Spare Conversion:");
			int spares = p1Stats.getSpares();
			int sparesTried = p1Stats.getSparesAttempted();
			addValue(getPercentage(spares, sparesTried)+"% ("+spares+"/"+sparesTried+")");
			addLabel("Average Score:");
			// With zero games there is no average, so a dash placeholder is shown instead of
			// dividing by zero.
			if(games!=0)
				addValue(getRoundedString(p1Stats.getTotalScoreForCompletedGames()/(float)games));
			else
				addValue("--.-");

		}
		
		nextSpacing = PARAGRAPH_SPACING;
		addHeading("Spare Challenge");
		
		addLabel("Games Finished:");
		int spareGames = p1Stats.getSpareChallengeGames();
		addValue(String.valueOf(spareGames));
		addLabel("Average Spares:");
		if(spareGames!=0)
			addValue(getRoundedString(p1Stats.getSpareChallengeSpares()/(float)spareGames));
		else
			addValue("--.-");
		addLabel("Best Game:");
		addValue(String.valueOf(p1Stats.getSpareChallengeBestGame()));
		addLabel("Perfect Games:");
		addValue(String.valueOf(p1Stats.getPerfectSpareChallengeGameCount()));
	
		// Items added from here on use a horizontal slide built with 0f instead of the shared
		// default from PBAMenu.
		setDefaultActionGenerator(new HorizontalSlideAnimationGenerator(0f));
		//buttons
		addButton("Edit Profile", new Button.Listener() {
			
			@Override
			public void buttonClicked(Button button) {
				ProfileMenu.this.parent.pushMenu(new EditProfile(ProfileMenu.this.parent), true);
			}
		});

		addButton("Reset Statistics", new Button.Listener() {
			
			@Override
			public void buttonClicked(Button button) {
				ProfileMenu.this.parent.pushMenu(new DialogMenu (ProfileMenu.this.parent, "Are you sure you want to reset all statistics, including career winnings? You cannot undo this.", new String[]{"Reset", "Cancel"}, new DialogMenu.Listener() {
					
					@Override
					public void selected(int index) {
						if(index == 0){ //if "Reset" was selected reset statistics
							PBAMain.instance.p1Stats.reset();
							
							//to keep it simple, just get the current backstack off the parent and edit it :)
							Stack<Menu> menuStack;
							// Copies the parent's stack, puts a new ProfileMenu at index 1 in
							// place of this stale one, and installs the copy; this expects the
							// profile menu to sit at index 1 while the dialog is shown.
							menuStack = (Stack<Menu>)VectorUtil.copyVector(ProfileMenu.this.parent.getMenuStack());
							menuStack.setElementAt(new ProfileMenu(ProfileMenu.this.parent), 1);
							ProfileMenu.this.parent.setMenuStack(menuStack, false);
							
							// reset the cheat code flag
							CheatCodeMonitor.cheatCodesHaveBeenUsed = false;
							CheatCodeMonitor.updateCheatCodesHaveBeenUsed();
						}
						// Runs for both choices and pops the dialog, which shows the rebuilt menu
						// after a reset.
						ProfileMenu.this.parent.popMenu(true);
					}
				}), true);
			}
		});
		
		addStandardBackButton();
	}
	
	private String getPercentage(int top, int bottom) {
		if (bottom == 0)
			return "--.-";
		// Percentage to one decimal, rounded half up: 3 of 7 gives 3000/7 = 428.57, plus 0.5
		// truncates to 429, divided by 10 gives 42.9; a zero denominator returns the dash
		// placeholder.
		return String.valueOf((int)(top*1000f/bottom+0.5f)/10f);
	}
	
	private String getRoundedString(float n){
		// The same one-decimal rounding: 152.36 becomes 1523.6 + 0.5, truncated to 1524, then
		// 152.4.
		return String.valueOf((int)(n*10+0.5f)/10f);
	}
	
	@Override
	public Label addLabel(String title){
		Label label = new Label(title);
		label.setWidth(LABEL_WIDTH);
		label.setHorizontalAlignment(AnchorAlignment.RIGHT);
		label.sizeToFit();
		// Added with true, where addValue passes false; the label is placed at EDGE_PADDING after
		// it is added.
		addMenuItem(label, animationGenerator, true);
		label.setX(EDGE_PADDING);
		return label;
	}
	
	private Label addValue(String value){
		Label valueLabel = new Label(value);
		// Takes the last added item, so each addValue must directly follow its addLabel; the value
		// sits LABEL_VALUE_PADDING to the right of that label at the same y.
		View label = getItem(getItemCount()-1);
		valueLabel.setPosition(label.getXf()+label.getWidth()+LABEL_VALUE_PADDING, label.getYf());
		valueLabel.setWidth(VALUE_WIDTH);
		valueLabel.sizeToFit();
		addMenuItem(valueLabel, animationGenerator, false);
		return valueLabel;
	}
	
	@Override
	public void menuWillAppear(boolean fromFront) {
		super.menuWillAppear(fromFront);
		Preferences pref = Preferences.getSharedPreferences();
		name.setText(pref.getString("p1name"));
		int hand = pref.getInt("p1hand");
		String handText;
		// Preference 1 shows left hand, 2 shows right hand, and any other value shows both hands.
		switch(hand){
			case 1:
				handText = "left hand";
				break;
			case 2: 
				handText="right hand";
				break;
			default:
				handText="both hands";
				break;
		}
		handValue.setText(handText);
	}
}
