package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.menu.PBAMenu;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

/**
 * Each button opens a GroupSelector with category 0, 1 or 2 for easy, medium or hard scores.
 */
public class DifficultySelector extends PBAMenu{

	public DifficultySelector(MenuView parent) {
		super(parent, "Difficulty");
		addButton("Easy Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent,0), true);
			}
		});
		addButton("Medium Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent,1), true);
			}
		});
		addButton("Hard Scores", new Button.Listener() {
			@Override
			public void buttonClicked(Button button) {
				DifficultySelector.this.parent.pushMenu(new GroupSelector(DifficultySelector.this.parent, 2), true);
			}
		});
		addStandardBackButton();
		
	}

}
