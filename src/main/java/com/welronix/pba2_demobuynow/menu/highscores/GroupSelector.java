/*
 * Lets the player pick which score list to view for one tournament category chosen in
 * DifficultySelector. Each of the four buttons pushes a ScoreListDisplay with the category, a
 * group key string and the last submitted tournament score, and a back button closes the menu.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

public class GroupSelector extends PBAMenu{

	/**
	 * category is final so the anonymous listeners can capture it.
	 */
	public GroupSelector(MenuView parent, final int category) {
		super(parent, "Select Group");
		
		addButton("Personal", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// The last submitted score is read at click time, so a score submitted after this
				// menu was built is still passed on.
				GroupSelector.this.parent.pushMenu(new ScoreListDisplay(GroupSelector.this.parent, category, "personal", HighScoresEntryController.getLastSubmittedTournamentScore()), true);
			}
		});
		addButton("Daily", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				GroupSelector.this.parent.pushMenu(new ScoreListDisplay(GroupSelector.this.parent, category, "daily", HighScoresEntryController.getLastSubmittedTournamentScore()), true);
			}
		});
		addButton("Weekly", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				GroupSelector.this.parent.pushMenu(new ScoreListDisplay(GroupSelector.this.parent, category, "weekly", HighScoresEntryController.getLastSubmittedTournamentScore()), true);
			}
		});
		addButton("All-time", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// The All-time button uses the key "overall", not a key matching its label.
				GroupSelector.this.parent.pushMenu(new ScoreListDisplay(GroupSelector.this.parent, category, "overall", HighScoresEntryController.getLastSubmittedTournamentScore()), true);
			}
		});
		
		// The same shared back button used by DifficultySelector.
		addStandardBackButton();
		
	}

}
