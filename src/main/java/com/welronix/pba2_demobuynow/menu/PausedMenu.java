package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.BowlingController;
import com.welronix.pba2_demobuynow.renderables.ScoreCard;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.RGBAColor;

public class PausedMenu extends PBAMenu{
	
	private BowlingController controller;
	
	public PausedMenu(MenuView parent, BowlingController controller, boolean displayChooseBallOption){
		super(parent);
		this.controller = controller;
		addButton("Resume Game", new Button.Listener() {
			
			@Override
			public void buttonClicked(Button button) {
				hideMenuAndResumeGame();
			}
		});
		if(displayChooseBallOption) {
			addButton("Choose Ball", new Button.Listener() {

				@Override
				public void buttonClicked(Button button) {
					hideMenuAndResumeGame();
					PausedMenu.this.controller.rechooseBowlingBall();
				}
			});
		}
		String oilPatternTitle;
		if(controller.getScene().oilPatternRectangle.visible)
			oilPatternTitle = "Hide Oil Pattern";
		else
			oilPatternTitle = "Show Oil Pattern";
		addButton(oilPatternTitle, new Button.Listener() {

			@Override
			public void buttonClicked(Button button) {
				PausedMenu.this.controller.getScene().toggleOilPatternVisible();
				hideMenuAndResumeGame();
			}
		});
		
		String scorecardTitle;
		if(controller.getScene().scorecard.isDisplayed())
			scorecardTitle = "Close Scorecard";
		else
			scorecardTitle = "Show Scorecard";
		addButton(scorecardTitle, new Button.Listener() {

			@Override
			public void buttonClicked(Button button) {
				ScoreCard card = PausedMenu.this.controller.getScene().scorecard;
				if(card.isDisplayed()) {
					card.hideScore(true);
				}
				else {
					card.displayScore(true);
				}
				hideMenuAndResumeGame();
			}
		});
		
		
		addButton("Main Menu", new Button.Listener() {

			@Override
			public void buttonClicked(Button button) {
				gotoMainMenu();
			}
		});
		
		PBAMain.instance.getBowlingScene().addDelegate(new SceneDelegateAdapter(){
			@Override
			public boolean keyEvent(Scene scene, KeyEvent message) {
				if(message.getCharacter()=='\u0004'){
					gotoMainMenu();
					return true;
				} else if(message.getCharacter() == '\u0095'){
					hideMenuAndResumeGame();
					return true;
				} else if (message.getKeyCode() == KeyEvent.KEY_BUTTON_START) {
					hideMenuAndResumeGame();
					return true;
				}
				return false;
			}
		});
	}
	
	private void hideMenuAndResumeGame(){
		parent.popMenu(false);
		PBAMain.instance.getBowlingScene().setMenuVisible(false);
		controller.resume();
	}
	
	private void gotoMainMenu(){
		
		Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
			
			@Override
			public void run() {
				parent.popMenu(false);
				PBAMain.instance.getBowlingScene().setMenuVisible(false);
				PBAMain.instance.displayMainMenu();
			}
		});
	}
	
}
