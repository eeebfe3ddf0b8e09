/*
 * Drives entering a finished tournament's score into the high score tables. It checks online where
 * the tournament score and the career winnings would place, then shows either a sorry screen or
 * name entry, and later posts online or offline and shows the resulting list. Network results
 * arrive through listener callbacks that set the place fields and notify this object's monitor. A
 * background thread waits on that monitor and then hands control back to the main thread.
 * recordScoreFromTournament must run before the posting methods, since it sets the scores and
 * tables they use.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.highscores.HighScores;
import com.welronix.highscores.Score;
import com.welronix.highscores.ScoreResultListener;
import com.welronix.highscores.ScoreTables;
import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.game.Tournament;
import com.welronix.pba2_demobuynow.util.VectorUtil;
import com.welronix.system.Preferences;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

import java.util.Stack;

public class HighScoresEntryController implements Savable {
	private String nickname;
	/**
	 * Both place fields use the same values: -2 means the result is still pending, -1 means no
	 * place or no list, and 0 or above is the returned place. The waiting thread keeps looping
	 * while either one is -2.
	 */
	private int winningsPlace = -2;
	private int scorePlace = -2;
	private String winningsList;
	private String tournamentScoreList;
	private Score tournamentScore, winningsScore;
	
	private static final int CANCELED_ERROR=-3;
	private static final int CHEATED_ERROR=-4;
	/**
	 * Holds the first nonzero error from either listener. 0 means none, positive values come from
	 * the tables' callbacks, and the negative constants above are set locally.
	 */
	private int error=0;
	private boolean cheated;
	
	private boolean canceled;
	/**
	 * Static, so HighScoresMenu can pass the most recent submission to ScoreListDisplay after this
	 * controller is gone.
	 */
	private static Score lastSubmittedTournamentScore;
	private static Score lastSubmittedWinningsScore;

	
	private Tournament tournamentToEnter;
	
	private Menu currentDataSource;
	private MenuView viewport;
	
	private ScoreTables winningsTables;
	private ScoreTables tournamentTables;
	
	public static final int TOURNAMENT_SCORE_EASY=0;
	public static final int TOURNAMENT_SCORE_MEDIUM=1;
	public static final int TOURNAMENT_SCORE_HARD=2;
	
	public static final int CAREER_WINNINGS=3;
	
	private boolean nameEntryInProgress;
	
	private int tournamentScoresCategory;
	
	@SuppressWarnings("unchecked")
	public HighScoresEntryController() {
		viewport = PBAMain.instance.getMenuBackgroundBowlingScene().getMenuViewport();
		nickname = Preferences.getSharedPreferences().getString("p1nickname");
		// The lookup is asynchronous and a stored nickname wins. Only when none is stored does the
		// reply fill one in and wake the waiting thread, which also waits for a non-null nickname.
		HighScores.getSharedHighScores().fetchNameFromServer(new HighScores.NameResultListener() {
			@Override
			public void nameReturned(String serverNickname, int error) {
				synchronized(HighScoresEntryController.this) {
					if(nickname==null) { //This is in case no nickname is stored...
						if(serverNickname!=null)
							nickname = serverNickname;
						else
						{
							nickname = Preferences.getSharedPreferences().getString("p1name");
						}
						// Names are capped at 15 characters, so a 20-character name keeps only its
						// first 15.
						if(nickname.length()>15)
							nickname = nickname.substring(0,15);
						Preferences.getSharedPreferences().set("p1nickname", nickname);
						HighScoresEntryController.this.notify();
					}
				}
			}
		});
	}
		
	public void recordScoreFromTournament(Tournament tournament) {
		
		
		tournamentToEnter = tournament;
		
		// The wait screen becomes currentDataSource, so swapDataSource can later replace it in
		// place in the menu stack.
		currentDataSource = new ConnectingPleaseWait(viewport, this, "Connecting to the high scores database...");
		viewport.pushMenu(currentDataSource, false);
		HighScores hs = HighScores.getSharedHighScores();
		// The difficulty doubles as the table index, matching TOURNAMENT_SCORE_EASY to
		// TOURNAMENT_SCORE_HARD (0 to 2), while CAREER_WINNINGS uses index 3.
		tournamentScoresCategory = tournament.getDifficulty();
		
		tournamentTables = hs.get(tournamentScoresCategory);
		
		nameEntryInProgress = true;
		
		tournamentScore = new Score(nickname, tournament.getScore());
		winningsScore = new Score(nickname, PBAMain.instance.p1Stats.getCareerWinnings());
		winningsTables = hs.get(CAREER_WINNINGS);
		
		// Cheating does not stop the placement check here; it only makes a later online post fail
		// with CHEATED_ERROR.
		cheated = CheatCodeMonitor.cheatCodesHaveBeenUsed
				|| tournament.getCheated();
		
		doScoreCheckOrPost(true, new Runnable() {
			@Override
			public void run() {
				clearWaitingScreenAndDoEntry();
			}
		});
	}
	
	/**
	 * Sets canceled under the lock and wakes the waiting thread, which then runs its callback even
	 * though results may be missing.
	 */
	public synchronized void cancel() {
		error = CANCELED_ERROR;
		canceled = true;
		this.notify();
	}
	
	@SuppressWarnings("unchecked")
	private void clearWaitingScreenAndDoEntry() {
		// On any error only an OK button is offered, with no retry, and OK still leads to name
		// entry. The entry screen's flag says whether either check found a place.
		if(this.error!=0) {
			displayError("Unable to connect to the server.", "You may still enter a name and "
				+ "try to post your score.", new Runnable() {
					public void run() {
						assureNameAvailable();
						swapDataSource(new HighScoreEntry(viewport, HighScoresEntryController.this, winningsPlace>=0 || scorePlace>=0));
					}
				}, null);
		} else {
			Menu firstNameEntry = null;
			// Both places being negative means neither score qualifies, so the flow ends on a
			// sorry screen.
			if(winningsPlace<0 && scorePlace<0) {
				nameEntryInProgress = false;
				firstNameEntry = new Sorry(viewport);
				PBAMain.instance.resetVisibilityOfHighScoreEntry();
			} else {
				assureNameAvailable();
				firstNameEntry = new HighScoreEntry(viewport, this, true);
			}
			swapDataSource(firstNameEntry);
		}
	}	
	
	private synchronized void assureNameAvailable() {
		if(this.nickname==null) {
			nickname = Preferences.getSharedPreferences().getString("p1name");
			if(nickname.length()>15)
				nickname = nickname.substring(0,15);
		}
	}
	
	/**
	 * Joins message, error text and explanation with single spaces, skipping the space after an
	 * empty part. For example, "Unable to post score.", CONNECTION_ERROR and "" give "Unable to
	 * post score. The connection timed out. ". Button 1 exists only when onRetry is given, so
	 * onRetry may be null only when a single button is shown.
	 */
	private void displayError(String message, String explanation, final Runnable onCancel, final Runnable onRetry) {
		String errorText;
		switch(error) {
		case 1:
			errorText="The requested name is already in use by somebody else. Please choose another name.";
			break;
		case 0:
			errorText="";
			break;
		case HighScores.CONNECTION_ERROR:
			errorText="The connection timed out.";
			break;
		case HighScores.RESPONSE_ERROR:
			errorText="The server sent a response that could not be understood.";
			break;
		case CANCELED_ERROR:
			errorText="Operation was canceled by the user.";
			break;
		case CHEATED_ERROR:
			errorText="You cannot post scores online because you have activated cheat codes. "
				+ "You can still record scores locally. "
				+ "To re-enable posting of online scores, disable all cheat codes and choose \"Reset Statistics\" "
				+ "in your profile. Then start a new game.";
			break;
		case 2:
			errorText="Malformed request.";
			break;
		case 3:
			errorText="Invalid security key.";
			break;
		case 4:
			errorText="This score is too old to submit. Please double-check that the system time is correct.";
			break;
		default:
			errorText="An unknown error occurred ("+error+")";
		}
		String[] options;
		if(onRetry!=null)
			options = new String[]{"OK", "Try Again"};
		else
			options = new String[]{"OK"};
		if(message.length()>0)
			message +=" ";
		message += errorText;
		if(errorText.length()>0)
			message += " ";
		message += explanation;
		swapDataSource(new ErrorMessage(viewport, message, options, new ErrorMessage.Listener() {
			public void selected(int index) {
				if(index==1)
					onRetry.run();
				else
					onCancel.run();
			}
		}));
	}
	
	@SuppressWarnings("unchecked")
	private void swapDataSource(Menu newDataSource) {
		// Puts the new screen at the current screen's stack position in a copy of the stack, so
		// the screens below stay and the old screen is dropped. If the current screen is not on
		// the stack, the new one is pushed instead.
		Stack<Menu> menus = viewport.getMenuStack();
		int index = menus.indexOf(currentDataSource);
		if(index>=0) {
			menus = (Stack<Menu>)VectorUtil.copyVector(menus);
			menus.setElementAt(newDataSource, index);
			viewport.setMenuStack(menus, true);
		} else {
			viewport.pushMenu(newDataSource, false);
		}
		
		currentDataSource = newDataSource;
	}
	
	public String getNickname() {
		return nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
		Preferences.getSharedPreferences().set("p1nickname", nickname);
	}
	
	/**
	 * Assumes there's an acceptable nickname already -- makes no checks
	 * for validity or anything 
	 */
	public void doOnlinePost() {
		// The nickname may have changed during name entry, so both scores take it before posting.
		winningsScore.setName(nickname);
		tournamentScore.setName(nickname);
		lastSubmittedTournamentScore = tournamentScore;
		lastSubmittedWinningsScore = winningsScore;
		swapDataSource(new ConnectingPleaseWait(viewport, this, "Posting score..."));
		doScoreCheckOrPost(false, new Runnable() {
			public void run() {
				// Error 1 means the name is taken and leads to a prompt for a new name. Other
				// errors offer OK to save offline or Try Again to repeat the online post.
				if(error==0)
					clearCurrentScreenAndDisplayHighScores();
				else if(error==1)
					displayError("", "", new Runnable() {
						public void run() {
							clearWaitingScreenAndDoNameEntry();
						}
					}, null);
				else
					displayError("Unable to post score.", "", new Runnable() {
						public void run() {
							doOfflineOnlyPost();
						}
					}, new Runnable() {
						public void run() {
							doOnlinePost();
						}
					});
			}
		});
	}
	
	public void doOfflineOnlyPost() {
		// Only the tournament score is stored locally and the winnings are dropped; winningsPlace
		// -1 makes the display show the tournament list. The display runs right after the put
		// call, not from its listener.
		tournamentScore.setName(nickname);
		winningsList = null;
		winningsPlace = -1;
		lastSubmittedTournamentScore = tournamentScore;
		lastSubmittedWinningsScore = null;
		tournamentTables.putScoreOffline(tournamentScore, new ScoreResultListener() {
			@Override
			public void resultsReturned(String lname, int place, int err) {
				tournamentScoreList = lname;
				if(lname != null)
					scorePlace = place;
			}
		});
		clearCurrentScreenAndDisplayHighScores();
	}
	
	@SuppressWarnings("unchecked")
	private void clearWaitingScreenAndDoNameEntry() {
		DialogView.inputText(new DialogView.DialogListener() {
			public void dialogComplete(DialogView dialog) {
				// Index 1 is OK in the Cancel/OK options. Cancel goes back to the entry screen
				// with the current nickname.
				if(dialog.getResponseIndex()==1) {
					setNickname(dialog.getResponseString());
					doOnlinePost(); //Post again with the new name
				} else {
					swapDataSource(new HighScoreEntry(viewport, HighScoresEntryController.this, true));
				}				
			}
		}, PBAMain.instance, "Enter a new nickname: ", new String[]{"Cancel", "OK"},
		nickname, 1000);
	}
	
	private void clearCurrentScreenAndDisplayHighScores() {
		nameEntryInProgress = false;
		PBAMain.instance.resetVisibilityOfHighScoreEntry();
		boolean posted = true;
		// A null list name means no list was returned, so the display falls back to the personal
		// list.
		if(tournamentScoreList == null)
			tournamentScoreList = "personal";
		//First we see if we put a career winnings:
		if(winningsPlace >= 0 && !tournamentScoreList.equals("overall")) {
			
			if(winningsList == null) winningsList = "overall";
			swapDataSource(new ScoreListDisplay(viewport, CAREER_WINNINGS, winningsList, winningsScore));
		} else{
			posted = !tournamentScoreList.equals("personal");
			swapDataSource(new ScoreListDisplay(viewport, tournamentScoresCategory, tournamentScoreList, tournamentScore));
		}
		if(posted)
			PBAMain.instance.showHighScoresPopup();
	}
	
	/**
	 * Resets both places to the pending -2 and the error to 0, then starts the check or post for
	 * both tables. It also starts a thread that waits until both listeners have answered and a
	 * nickname exists, or until cancel, and then runs the callback on the main thread.
	 */
	private void doScoreCheckOrPost(boolean checkOnly, final Runnable onResultsReturnedOrCancel) {
		this.canceled = false;
		scorePlace = -2;
		winningsPlace = -2;
		error = 0;

	
		ScoreResultListener listener = new ScoreResultListener() {
			@Override
			public void resultsReturned(String lname, int place, int err) {
				tournamentScoreList = lname;
				if(lname != null)
					scorePlace = place;
				else
					scorePlace = -1;
				
				// Only the first error is kept, so a later result from the other table cannot
				// overwrite it.
				if(error == 0 && err !=0)
					error = err;
				
				synchronized(HighScoresEntryController.this) {
					HighScoresEntryController.this.notify();
				}
			}
		};
		ScoreResultListener winningsListener = new ScoreResultListener() {
			@Override
			public void resultsReturned(String lname, int place, int err) {
				// Winnings count only when they land in the list named "overall"; any other list
				// leaves winningsPlace at -1.
				if(lname!=null && lname.equals("overall")) {
					winningsPlace = place;
					winningsList = lname;
				} else {
					winningsPlace = -1;
					winningsList = null;
				}
				if(error == 0 && err !=0)
					error = err;
					
				synchronized(HighScoresEntryController.this) {
					HighScoresEntryController.this.notify();
				}
			}
		};
		if(checkOnly) {
			tournamentTables.checkPlaceForScore(tournamentScore, 25.0, listener);
			winningsTables.checkPlaceForScore(winningsScore, 25.0, winningsListener);
		}
		else if(!cheated) {
			tournamentTables.putScoreOnline(tournamentScore, 45.0, listener);
			winningsTables.putScoreOnline(winningsScore, 45.0, winningsListener);
		} else {
			// With cheats active no request goes out. Both listeners are called directly, so both
			// places become -1 and the error becomes CHEATED_ERROR, which lets the waiting thread
			// finish.
			listener.resultsReturned(null, -1, CHEATED_ERROR);
			winningsListener.resultsReturned(null, -1, CHEATED_ERROR);
		}
		Thread waitingThread = new Thread(new Runnable() {
			public void run() {
				synchronized(HighScoresEntryController.this) {
					// The condition is rechecked after each notify because each listener and the
					// nickname lookup notify separately. wait releases the lock so those callbacks
					// can take it.
					while(!canceled && (winningsPlace==-2 || scorePlace == -2 || nickname==null)) {
						try {
							HighScoresEntryController.this.wait();
						} catch(InterruptedException e) {
						}
					}
					// Runs after a cancel as well, so callbacks must judge success from the error
					// field.
					Director.runOnMainThread(onResultsReturnedOrCancel);
				}
			}
		}, "score results waiting thread");
		waitingThread.start();
		
	}
	
	public static Score getLastSubmittedTournamentScore() {
		return lastSubmittedTournamentScore;
	}
	
	public static Score getLastSubmittedWinningsScore() {
		return lastSubmittedWinningsScore;
	}

	
	/**
	 * Saves only while a name entry is pending. loadState sets nameEntryInProgress again when a
	 * tournament is restored, and reactivate then restarts the whole check, so reactivate needs a
	 * restored tournament.
	 */
	public void saveState(StateSaver saver) {
		if(nameEntryInProgress) {
			saver.set("c", cheated);
			saver.set("tournament", tournamentToEnter);
		}
	}
	public void loadState(StateSaver loader) {
		tournamentToEnter = (Tournament)loader.getObject("tournament", new StateSaver.ObjectCreator() {
			@Override
			public Savable createObject(StateSaver saver) {
				return new Tournament();
			}
		});
		cheated = loader.getBoolean("c");
		if(tournamentToEnter!=null) {
			nameEntryInProgress = true;
			// Passes the saved cheat flag back to the restored tournament.
			if(cheated)
				tournamentToEnter.updateCheated(cheated);
		}
	}
	
	public void reactivate() {
		recordScoreFromTournament(tournamentToEnter);
	}
	
	public boolean isNameEntryInProgress() {
		return nameEntryInProgress;
	}
}
