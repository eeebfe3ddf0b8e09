/*
 * Offers three buttons that each push a GroupSelector for one tournament difficulty, plus a back
 * button. Every pushed menu gets the same parent MenuView, so the choices stack on one menu stack.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

/**
 * Each button opens a GroupSelector for the easy, medium or hard tournament scores.
 */
public class DifficultySelector extends PBAMenu{

	public DifficultySelector(MenuView parent) {
		super(parent, "Difficulty");
		addButton("Easy Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				// The outer parent is named explicitly because the listener is an anonymous class;
				// the category constant decides which scores GroupSelector will show.
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent,HighScoresEntryController.TOURNAMENT_SCORE_EASY), true);
			}
		});
		addButton("Medium Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent,HighScoresEntryController.TOURNAMENT_SCORE_MEDIUM), true);
			}
		});
		addButton("Hard Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent, HighScoresEntryController.TOURNAMENT_SCORE_HARD), true);
			}
		});
		// Adds the shared back button used by other menus such as GroupSelector.
		addStandardBackButton();
		
	}

}
