/*
 * Builds the Leaderboards menu. One button opens a difficulty picker for tournament lists, another
 * shows the overall career winnings list, and a back button returns.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.highscores.HighScores;
import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

public class HighScoresMenu extends PBAMenu {
	public HighScoresMenu(MenuView view) {
		super(view, "Leaderboards");
		
		addButton("Tournaments", new Button.Listener() {
			public void buttonClicked(Button button) {
				parent.pushMenu(new DifficultySelector(parent), true);
			}
		});

		addButton("Career Winnings", new Button.Listener() {
			public void buttonClicked(Button button) {
				// The last submitted winnings score is null until an online post in this run, and
				// again after an offline-only post.
				parent.pushMenu(new ScoreListDisplay(parent, HighScoresEntryController.CAREER_WINNINGS, "overall", HighScoresEntryController.getLastSubmittedWinningsScore()), true);
			}
		});
		
		// Building the menu refreshes only the easy tournament table.
		HighScores.getSharedHighScores().get(HighScoresEntryController.TOURNAMENT_SCORE_EASY).refresh();
		
		addStandardBackButton();
		
	}
	

}
