/*
 * Builds the top-level menu as a column of buttons, some of them present only under conditions:
 * buy now when a purchase URL is set, cheats once a cheat code has been used, high-score entry and
 * resume when the caller asks, leaderboards outside the demo, and more games when enabled. Most
 * buttons push another PBAMenu onto the parent view's menu stack. Bowling balls fades out before
 * starting ball editing, and New Game goes through an abandon confirmation when a game is in
 * progress. In the demo, a new game is a spare challenge built by reusing GameSetup with a custom
 * GameStarter.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.Strings;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.SpareChallengeGame;
import com.welronix.pba2_demobuynow.game.SpareChallengeNameDisplayer;
import com.welronix.pba2_demobuynow.menu.highscores.HighScoresMenu;
import com.welronix.pba2_demobuynow.menu.instructions.CheatsMenu;
import com.welronix.pba2_demobuynow.menu.instructions.Instructions;
import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.pba2_demobuynow.util.VectorUtil;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreHandler;
import com.welronix.util.RGBAColor;

import java.util.Stack;

// the game's main menu
public class MainMenu
	extends PBAMenu
{
	/**
	 * resumeVisible marks a game in progress; it decides both whether Resume Game appears and
	 * whether New Game asks for confirmation first.
	 */
	public MainMenu(MenuView view, boolean resumeVisible, boolean enterHighScoreVisible)
	{
		super(view);
		this.enterHighScoreVisible = enterHighScoreVisible;
		
		if (PBAMain.buyNowURL != null)
		{
			addButton("Buy Now!", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					PBAMain.doBuyNow();
				}
			});
		}
		
		if (CheatCodeMonitor.cheatCodesHaveBeenUsed == true)
			addButton("Cheat!", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					parent.pushMenu(new CheatsMenu(parent), true);
				}
			});
		
		if (enterHighScoreVisible)
		{
			highScoresEntryButton = addButton("Enter High Score", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					PBAMain.instance.reenterScore();
				}
			}, 0);
		}
		if (resumeVisible)
		{
			addButton("Resume Game", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					PBAMain.instance.resumeGame();
				}
			});
		}
	 	
		addButton("New Game", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				if (resumeVisible)
					parent.pushMenu(new ConfirmAbandonGame(parent, new Runnable()
					{
						public void run()
						{
							// After confirmation the top of the stack is the confirmation menu
							// just pushed. The replacement stack swaps it for the new game menu,
							// so backing out of setup returns to the main menu rather than to the
							// confirmation.
							Stack stack = (Stack) VectorUtil.copyVector(parent.getMenuStack());
							stack.pop();
							stack.push(makeMenuForNewGame());
							parent.setMenuStack(stack, true);
						}
					}), true);
				else
					parent.pushMenu(makeMenuForNewGame(), true);
			}
			
			// The full version opens the single player menu; the demo opens a spare challenge
			// setup with no opponent picker and no tournament locking.
			private PBAMenu makeMenuForNewGame()
			{
				if (PBAMain.demo == false)
					return new SinglePlayer(parent);
				else
					return new GameSetup(parent, "Spare Challenge", false, false, null, new GameSetup.GameStarter() {
						@Override
						public void bowl(String locationName, Player otherPlayer, OilPattern laneOilPattern)
						{
							// The opponent argument is ignored because the picker is hidden. The
							// name displayer is attached after beginNewGame, so it gets the
							// bowling controller as it stands once the game has begun.
							SpareChallengeGame game = new SpareChallengeGame(new Player("Player 1"), laneOilPattern);
							PBAMain.instance.beginNewGame(game, locationName);
							game.configurationChangeListener = new SpareChallengeNameDisplayer(game, PBAMain.instance.getBowlingController());
						}
					});
			}
		});
		
		addButton("Bowling Balls", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				// Uses the same 0.6 second black fade as the bowl button; ball editing begins only
				// after the fade completes.
				Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable()
				{
					public void run()
					{
						new BowlingBallEditController().beginBallEdit();
					}
				});
			}
		});
		addButton("Your Profile", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				parent.pushMenu(new ProfileMenu(parent), true);
			}
		});
		if (PBAMain.demo == false)
		{
			addButton("Leaderboards", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					parent.pushMenu(new HighScoresMenu(parent), true);
				}
			});
		}
		addButton("Settings", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				parent.pushMenu(new Settings(parent), true);
			}
		});
		addButton("Feedback & More", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				// Copies the game's own sound setting into the system sound flag before the
				// feedback screens open.
				com.welronix.system.Sound.setSoundsEnabled(Sound.getSoundsEnabled());
				new FeedbackAndMoreHandler(parent, HorizontalSlideAnimationGenerator.SHARED_INSTANCE, PBAMain.demo,
						PBAMain.instance, "About PBA Bowling 2", PBAMain.instance, "email", "name",
						"http://www.studio.example/redir/pba2_android_full_review.html",
						"http://www.studio.example/redir/pba2_android_demo_review.html",
						"http://www.studio.example/redir/pba2_android_facebook.html",
						"http://www.studio.example/redir/pba2_android_forum.html",
						"PBA Bowling 2", PBAMain.instance.getVersionName(), new Strings(), new FeedbackAndMoreDelegate()).showFeedbackType(-1);
			}
		});
		if (PBAMain.moreGames == true)
		{
			addButton("More Games", new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					PBAMain.instance.gotoMoreGames();
				}
			});
		}
		addButton("Quit", new Button.Listener()
		{
			public void buttonClicked(Button button)
			{
				PBAMain.instance.finish();
			}
		});
		
		addStandardHelpButton();
	}
	
	@Override
	protected void gotoHelp()
	{
		parent.pushMenu(new Instructions(parent), true);
	}

	// hides the high score entry button and moves the scrolling items below it up;
	// showing it again is not supported
	public void setHighScoresEntryItemVisible(boolean visibility)
	{
		// Runs only when hiding a button that is still shown, so repeated calls do nothing. The
		// layout changes are bracketed by beginEditing and endEditing.
		if (visibility == false && enterHighScoreVisible)
		{
			beginEditing();
			highScoresEntryButton.setSelected(false);
			enterHighScoreVisible = false;
			highScoresEntryButton.setVisible(false);
			highScoresEntryButton.setInteractionEnabled(false);
			highScoresEntryButton.setScale(0);
			int itemCount = getItemCount();
			// Defaults to itemCount so that, if the button is not found, the shift loop below does
			// not run.
			int buttonIndex = itemCount;
			for (int i = 0; i < itemCount; i++)
			{
				if (getItem(i) == highScoresEntryButton)
				{
					buttonIndex = i;
					break;
				}
			}
			float buttonHeight = highScoresEntryButton.getHeight();
			for (int i = buttonIndex + 1; i < itemCount; i++)
			{
				View item = getItem(i);
				// Only scrolling items after the button move up, by the button's height; for
				// example, a 40-high button moves an item at y 200 to 160.
				if (scrolls(i))
					item.setY(item.getYf() - buttonHeight);
			}
			endEditing();
		}
	}
	
	private Button highScoresEntryButton;
	/**
	 * Tracks whether the high score entry button is currently shown; it is cleared when the button
	 * is hidden.
	 */
	private boolean enterHighScoreVisible;
}
