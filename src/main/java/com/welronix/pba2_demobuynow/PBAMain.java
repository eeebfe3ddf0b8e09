package com.welronix.pba2_demobuynow;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welronix.pba2_demobuynow.controllers.BowlingController;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.PrizeManager;
import com.welronix.pba2_demobuynow.game.Statistics;
import com.welronix.pba2_demobuynow.game.Tournament;
import com.welronix.pba2_demobuynow.game.TournamentGame;
import com.welronix.pba2_demobuynow.game.Unlockable;
import com.welronix.pba2_demobuynow.menu.DemoPleaseBuy;
import com.welronix.pba2_demobuynow.menu.GameSetup;
import com.welronix.pba2_demobuynow.menu.MainMenu;
import com.welronix.pba2_demobuynow.menu.SoundPrompt;
import com.welronix.pba2_demobuynow.menu.TournamentResultsScreen;
import com.welronix.pba2_demobuynow.menu.highscores.HighScoresEntryController;
import com.welronix.pba2_demobuynow.renderables.TitleAnimation;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.pba2_demobuynow.scenes.BuyNowScene;
import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;
import com.welronix.ui.Director;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreHandler;
import com.welronix.util.RGBAColor;

import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;

/**
 * The game's activity. It starts the Director on the GL view, loads the settings and the player's
 * records, and shows the main menu over the lane; it also opens links and shows the game's
 * dialogs as Android dialogs.
 */
public class PBAMain extends ConcreteApplication implements FeedbackAndMoreHandler.BrowserInvoker, DialogView.DialogDisplayer {
	/** The running activity. */
	public static PBAMain instance;

	/**
	 * This is the demo: one game mode, one game a day, fewer unlockables, and links to buy the
	 * full game. Not a constant, so that tests of the full game's parts can begin behind it.
	 */
	public static boolean demo = true;
	/** The store page of the full game. */
	public static final String buyNowURL = "market://details?id=com.welronix.pba2_full";
	/** Whether the main menu offers "More Games". */
	public static boolean moreGames = false;
	private static final String MORE_GAMES_URL = "http://www.studio.example/redir/pba2_android_more_games.html";

	public static Random random = new Random();
	/** Set at start when the device has no back key of its own. */
	public static boolean showOnscreenBackButton;
	public static boolean LIGHTING_ENABLED;
	public static boolean REFLECTIONS_ENABLED;

	/** The names of the short sounds loaded ahead when sound is on. */
	private static final String[] EFFECTS = { "click_quiet.ogg", "applause.ogg" };
	private static final String MUSIC = "music01.ogg";

	/** Where the player's records (statistics, prizes, unlocks, a pending high score) are kept. */
	private static final String STATE_STORE = "GameState";

	public Statistics p1Stats;

	private BowlingScene bowlingScene;
	private BowlingController bowlingController;
	private MainMenu mainMenu;
	private HighScoresEntryController highScoresEntry;
	private Hashtable<DialogView, AlertDialog> shownDialogs = new Hashtable<DialogView, AlertDialog>();

	/** The demo allows one new game in this time. */
	private static final long DEMO_GAME_INTERVAL = 24L * 60 * 60 * 1000;
	/** When the demo last began a new game (System.currentTimeMillis), 0 if never. */
	private long lastDemoGameTime;
	/** Where the game on the lane is played. */
	private String gameLocation;
	/** A game in progress when the app was last left, not yet taken up again, and its rack. */
	private Game savedGame;
	private String savedGameLocation;
	private boolean[] savedGameRack;
	/** The tournament being played, until its last round is over. */
	private Tournament tournament;
	/** A finished tournament whose score entry has not begun yet. */
	private Tournament tournamentAwaitingEntry;
	/** The last tournament round whose result the tournament has been given. */
	private Game countedRound;
	/** A new game the demo refused, and the controller made for it but never begun. */
	private BowlingController refusedGameController;
	private boolean buyNowShownOnQuit;

	/**
	 * Everything kept between launches apart from the preferences and the ball list.
	 */
	private class SavedState implements Savable {
		public void saveState(StateSaver saver) {
			saver.set("stats", p1Stats);
			PrizeManager.saveState(saver, "prizes");
			Unlockable.saveState(saver, "unlocks");
			if (highScoresEntry != null && highScoresEntry.isNameEntryInProgress())
				saver.set("highScoreEntry", highScoresEntry);
			else if (tournamentAwaitingEntry != null)
				saver.set("highScoreEntry", new EntryAwaited(tournamentAwaitingEntry));
			saver.set("lastDemoGame", lastDemoGameTime);
			if (tournament != null)
				saver.set("tournament", tournament);
			Game game = null;
			boolean[] rack = null;
			String location = null;
			if (bowlingController != null && (bowlingController.isGameInProgress() || isUncountedRound(bowlingController.getGame()))) {
				game = bowlingController.getGame();
				rack = bowlingController.getRackedPins();
				location = gameLocation;
			} else if (savedGame != null) {
				game = savedGame;
				rack = savedGameRack;
				location = savedGameLocation;
			}
			if (game != null) {
				saver.set("game", game);
				saver.set("location", location);
				if (rack != null)
					saver.set("rack", rackToBits(rack));
			}
		}

		public void loadState(StateSaver loader) {
			if (loader.containsKey("stats"))
				loader.getObject("stats", p1Stats);
			if (loader.containsKey("prizes"))
				PrizeManager.loadState(loader, "prizes");
			if (loader.containsKey("unlocks"))
				Unlockable.loadState(loader, "unlocks");
			if (loader.containsKey("highScoreEntry")) {
				highScoresEntry = new HighScoresEntryController();
				loader.getObject("highScoreEntry", highScoresEntry);
			}
			if (loader.containsKey("lastDemoGame"))
				lastDemoGameTime = loader.getLong("lastDemoGame");
			if (loader.containsKey("tournament")) {
				tournament = (Tournament)loader.getObject("tournament", new StateSaver.ObjectCreator() {
					public Savable createObject(StateSaver saver) {
						return new Tournament();
					}
				});
			}
			if (loader.containsKey("game")) {
				savedGame = (Game)loader.getObject("game", Game.GAME_CREATOR);
				savedGameLocation = loader.getString("location");
				if (loader.containsKey("rack"))
					savedGameRack = bitsToRack(loader.getInt("rack"));
				if (savedGame.isGameOver()) {
					// The app was left on a tournament round's final score card, before the round
					// was counted: it is counted now.
					if (savedGame instanceof TournamentGame) {
						TournamentGame round = (TournamentGame)savedGame;
						tournament = round.getTournament();
						tournament.gameEnded(round);
						if (isTournamentEnded(tournament, round))
							endTournament();
					}
					savedGame = null;
				} else if (savedGame instanceof TournamentGame) {
					tournament = ((TournamentGame)savedGame).getTournament();
				}
			}
		}
	}

	/**
	 * A finished tournament's score entry that has not begun: saved as the entry itself saves it,
	 * so that it is taken up the same way after a restart.
	 */
	private static class EntryAwaited implements Savable {
		private Tournament finished;

		EntryAwaited(Tournament finished) {
			this.finished = finished;
		}

		public void saveState(StateSaver saver) {
			saver.set("c", CheatCodeMonitor.cheatCodesHaveBeenUsed || finished.getCheated());
			saver.set("tournament", finished);
		}

		public void loadState(StateSaver loader) {
		}
	}

	private static int rackToBits(boolean[] rack) {
		int bits = 0;
		for (int i = 0; i < rack.length; i++) {
			if (rack[i])
				bits |= 1 << i;
		}
		return bits;
	}

	private static boolean[] bitsToRack(int bits) {
		boolean[] rack = new boolean[10];
		for (int i = 0; i < rack.length; i++)
			rack[i] = (bits & (1 << i)) != 0;
		return rack;
	}

	public PBAMain() {
		instance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		showOnscreenBackButton = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		Director.setNeeds3D(true);
		// The lane's reflections are drawn through the stencil buffer.
		Director.setRequiredStencilBits(1);
		Director.initializeWithApplication(this);
		Director.setMaxFrameRate(30);
		initAllStatics();

		setPreferenceDefaults();
		Preferences prefs = Preferences.getSharedPreferences();
		LIGHTING_ENABLED = prefs.getBoolean("lightingEnabled");
		REFLECTIONS_ENABLED = prefs.getBoolean("reflectionsEnabled");

		// The lane comes first: a pending high-score entry puts its menus on it.
		bowlingScene = new BowlingScene();
		bowlingScene.setLocation(locationKey(prefs.getInt("lastLocation")));

		p1Stats = new Statistics();
		loadState();
		runBeforePause(new Runnable() {
			public void run() {
				saveState();
			}
		});
		runBeforeShutdown(new Runnable() {
			public void run() {
				saveState();
			}
		});

		TitleAnimation.preloadAnimationFrames(true);

		displayMainMenu();
		// The sound prompt goes over the main menu; its answer turns the sounds on or off.
		if (!prefs.getBoolean("soundPromptDisabled")) {
			MenuView view = bowlingScene.getMenuViewport();
			view.pushMenu(new SoundPrompt(view), false);
		} else if (Sound.getSoundsEnabled()) {
			preloadSounds();
		}

		Director.start();
		// The stencil bits are only known once the GL surface exists, which it does by the first
		// frame: without them there are no reflections.
		Director.runOnMainThread(new Runnable() {
			public void run() {
				if (Director.getActualStencilBits() <= 0)
					REFLECTIONS_ENABLED = false;
			}
		});
	}

	/**
	 * The defaults of the settings; they are not saved, so they are set on every launch.
	 */
	private void setPreferenceDefaults() {
		Preferences prefs = Preferences.getSharedPreferences();
		boolean fastDevice = Runtime.getRuntime().availableProcessors() > 1;
		prefs.setDefault("isFastDevice", fastDevice);
		prefs.setDefault("difficulty", 1);
		prefs.setDefault("resetTutorial", false);
		prefs.setDefault("chooseBallDisabled", false);
		prefs.setDefault("ballBounceAnimation", 1);
		prefs.setDefault("controlMethod", 0);
		prefs.setDefault("aimMode", 2);
		prefs.setDefault("ballSpeed", 1);
		prefs.setDefault("spinMode", 1);
		prefs.setDefault("musicDisabled", false);
		prefs.setDefault("musicVolume", 1.0);
		prefs.setDefault("crowdDisabled", false);
		prefs.setDefault("soundPromptDisabled", false);
		prefs.setDefault("lightingEnabled", fastDevice);
		prefs.setDefault("reflectionsEnabled", false);
		prefs.setDefault("p1name", "Player 1");
		prefs.setDefault("p1hand", 2);
		prefs.setDefault("hasConfiguredName", false);
		prefs.setDefault("lastOpponentIndex", 0);
		prefs.setDefault("lastLaneIndex", 0);
		prefs.setDefault("lastLocation", 0);
	}

	private void loadState() {
		byte[] data = Store.readData(STATE_STORE);
		if (data == null)
			return;
		try {
			StateSaver.decodeObjectWithData(data, new SavedState());
		} catch (Exception e) {
			System.out.println("Error loading the saved game state: " + e);
			p1Stats = new Statistics();
		}
	}

	private void saveState() {
		Store.writeData(STATE_STORE, StateSaver.encodeDataWithRootObject(new SavedState()).toByteArray());
	}

	/**
	 * The venue key for GameSetup's location index.
	 */
	private static String locationKey(int index) {
		String[] keys = { "reno", "vegas", "tokyo", "indy", "detroit" };
		return keys[Math.max(0, Math.min(keys.length - 1, index))];
	}

	/**
	 * Loads the short sound effects ahead and starts the music if it is on.
	 */
	public static void preloadSounds() {
		for (int i = 0; i < EFFECTS.length; i++) {
			Sound sound = Sound.getSoundNamed(EFFECTS[i]);
			if (sound != null)
				sound.load();
		}
		startMusic();
	}

	private static void startMusic() {
		Preferences prefs = Preferences.getSharedPreferences();
		if (!Sound.getSoundsEnabled() || prefs.getBoolean("musicDisabled"))
			return;
		Sound music = Sound.getSoundNamed(MUSIC);
		if (music != null && !music.isPlaying()) {
			music.setLoops(true);
			music.setVolume((float) prefs.getDouble("musicVolume"));
			music.play();
		}
	}

	/**
	 * True on the handset with shoulder buttons and a d-pad (its models are named R800…).
	 */
	public static boolean isXperiaPlay() {
		return Build.MODEL != null && Build.MODEL.startsWith("R800");
	}

	/**
	 * Opens the store page of the full game.
	 */
	public static void doBuyNow() {
		instance.gotoURL(buyNowURL);
	}

	/**
	 * On the way out the demo invites the player to buy the full game: the first time the game is
	 * left, BuyNowScene comes instead, and its buttons leave through here again.
	 */
	@Override
	public void finish() {
		if (demo && buyNowURL != null && !buyNowShownOnQuit && instance == this && Director.getCurrentScene() != null) {
			buyNowShownOnQuit = true;
			Director.runOnMainThread(new Runnable() {
				public void run() {
					Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
						public void run() {
							Director.clearSceneStack();
							Director.replaceScene(new BuyNowScene(true));
							Director.fadeIn(0.6f);
						}
					});
				}
			});
			return;
		}
		super.finish();
	}

	public void gotoMoreGames() {
		gotoURL(MORE_GAMES_URL);
	}

	/**
	 * Opens a link in the browser or store app; returns at once.
	 */
	public void gotoURL(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					System.out.println("Nothing can open " + url);
				}
			}
		});
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public BowlingScene getMenuBackgroundBowlingScene() {
		return bowlingScene;
	}

	/**
	 * The scene the game is played in: the same lane as behind the menus.
	 */
	public BowlingScene getBowlingScene() {
		return bowlingScene;
	}

	/**
	 * The controller of the game last begun; after a new game the demo refused, the one made for
	 * that game, which is never begun.
	 */
	public BowlingController getBowlingController() {
		return refusedGameController != null ? refusedGameController : bowlingController;
	}

	/**
	 * Makes the main menu the only menu over the lane and shows it. Called at start and when
	 * coming back from a game or the ball editor, perhaps behind a fade to black.
	 */
	public void displayMainMenu() {
		MenuView view = bowlingScene.getMenuViewport();
		boolean resumeVisible = isGameToResume();
		boolean enterHighScoreVisible = (highScoresEntry != null && highScoresEntry.isNameEntryInProgress()) || tournamentAwaitingEntry != null;
		mainMenu = new MainMenu(view, resumeVisible, enterHighScoreVisible);
		Stack<Menu> stack = new Stack<Menu>();
		stack.push(mainMenu);
		view.setMenuStack(stack, false);
		bowlingScene.setMenuVisible(true);
		startMainMenuFlyAround();
		Director.clearSceneStack();
		Director.replaceScene(bowlingScene);
		if (Director.isFadeInProgress())
			Director.fadeIn(0.6f);
	}

	public void stopMainMenuFlyAround() {
		bowlingScene.stopFlyAround();
	}

	public void startMainMenuFlyAround() {
		bowlingScene.startFlyAround();
	}

	/**
	 * Starts a game on the lane at a venue. Called behind a fade to black; fades back in on the
	 * game. The demo refuses a second new game within DEMO_GAME_INTERVAL.
	 */
	public void beginNewGame(Game game, String locationName) {
		if (demo && !mayBeginDemoGame()) {
			refuseDemoGame(game);
			return;
		}
		if (demo)
			lastDemoGameTime = System.currentTimeMillis();
		refusedGameController = null;
		// A new game ends what was going on: a game left at the last quit counts as forfeit, and
		// a tournament is left unless this is its next round.
		if (savedGame != null)
			p1Stats.recordForfeitOfGame(savedGame);
		savedGame = null;
		savedGameRack = null;
		if (!(game instanceof TournamentGame) || ((TournamentGame)game).getTournament() != tournament)
			tournament = null;
		putGameOnLane(game, locationName, null);
		// Kept at once: the demo's game time must hold however the app is left.
		saveState();
	}

	/**
	 * Makes a controller for the game and plays it on the lane, with the pins given (null for a
	 * full rack or as the game sets them); the screen is black and fades in on the game.
	 */
	private void putGameOnLane(Game game, String locationName, boolean[] rack) {
		gameLocation = locationName;
		stopMainMenuFlyAround();
		bowlingScene.setLocation(locationName);
		bowlingScene.setOilPattern(game.getOilPattern());
		bowlingScene.setMenuVisible(false);
		bowlingController = new BowlingController(bowlingScene, game);
		Director.clearSceneStack();
		Director.replaceScene(bowlingScene);
		bowlingController.begin(rack);
		Director.fadeIn(0.6f);
	}

	/**
	 * The demo begins one new game in DEMO_GAME_INTERVAL. A clock set back before the last game
	 * counts as within it.
	 */
	private boolean mayBeginDemoGame() {
		long since = System.currentTimeMillis() - lastDemoGameTime;
		return lastDemoGameTime == 0 || since >= DEMO_GAME_INTERVAL;
	}

	/**
	 * Instead of the new game, DemoPleaseBuy goes over the menus as the screen fades back in.
	 */
	private void refuseDemoGame(Game game) {
		// The menus' starters ask for the new game's controller next: they get one made for it
		// that is never begun.
		refusedGameController = new BowlingController(bowlingScene, game);
		MenuView view = bowlingScene.getMenuViewport();
		view.pushMenu(new DemoPleaseBuy(view), false);
		Director.fadeIn(0.6f);
	}

	/**
	 * Goes back to the game in progress: the one paused, or the one left when the app was last
	 * quit, or the next round of the tournament being played.
	 */
	public void resumeGame() {
		refusedGameController = null;
		if (bowlingController != null && bowlingController.isGameInProgress()) {
			stopMainMenuFlyAround();
			bowlingScene.setMenuVisible(false);
			Director.replaceScene(bowlingScene);
			bowlingController.resume();
		} else if (savedGame != null) {
			Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
				public void run() {
					Game game = savedGame;
					boolean[] rack = savedGameRack;
					savedGame = null;
					savedGameRack = null;
					putGameOnLane(game, savedGameLocation, rack);
				}
			});
		} else if (isTournamentBetweenRounds()) {
			runTournamentSetup(false, true);
		}
	}

	/**
	 * Whether the main menu offers "Resume Game".
	 */
	private boolean isGameToResume() {
		return (bowlingController != null && bowlingController.isGameInProgress()) || savedGame != null || isTournamentBetweenRounds();
	}

	/**
	 * A tournament with rounds played and more to come, none of them on the lane.
	 */
	private boolean isTournamentBetweenRounds() {
		if (tournament == null || tournament.getPlayedPlayers() == null || savedGame != null)
			return false;
		return bowlingController == null || !bowlingController.isGameInProgress();
	}

	/**
	 * Shows the setup of a tournament's next round over the menus: of a new tournament
	 * (newTournament), or of the one being played. When the round just played has ended the
	 * tournament (a round lost, or the last one played), its results come instead, and then the
	 * entry of its score.
	 */
	public void runTournamentSetup(boolean newTournament, boolean animated) {
		if (demo)
			return;
		refusedGameController = null;
		MenuView view = bowlingScene.getMenuViewport();
		if (newTournament) {
			tournament = new Tournament();
		} else {
			if (tournament == null)
				return;
			Game last = bowlingController != null ? bowlingController.getGame() : null;
			if (isUncountedRound(last)) {
				// The controller has just given the tournament this round's result.
				TournamentGame round = (TournamentGame)last;
				countedRound = round;
				boolean ended = isTournamentEnded(tournament, round);
				Tournament finished = tournament;
				if (ended)
					endTournament();
				// The main menu underneath is made again for what is left to resume.
				displayMainMenu();
				if (ended) {
					showTournamentResults(finished, !isRoundLost(round), animated);
					saveState();
					return;
				}
			}
		}
		final Tournament current = tournament;
		GameSetup setup = new GameSetup(view, "Round " + (current.getNextRound() + 1), true, true, current.getPlayedPlayers(), new GameSetup.GameStarter() {
			protected Game makeGame(Player opponent, OilPattern oilPattern) {
				current.updateCheated();
				current.setDifficultyToAtMost(Preferences.getSharedPreferences().getInt("difficulty"));
				TournamentGame game = new TournamentGame(new Player("Player 1"), opponent, oilPattern, current.getNextRound(), current);
				current.addGame(game);
				return game;
			}
		});
		// A round's opponent, lane and venue are drawn once and kept until it is played.
		if (current.isSetupDetermined()) {
			setup.setOpponentName(current.getOpponentName());
			setup.setLaneType(current.getLaneType());
			setup.setLocation(current.getLocation());
		} else {
			setup.randomize();
			current.setOpponentName(setup.getOpponentName());
			current.setLaneType(setup.getLaneType());
			current.setLocation(setup.getLocation());
		}
		view.pushMenu(setup, animated);
	}

	/**
	 * A round of the tournament being played that is over and not yet counted by it.
	 */
	private boolean isUncountedRound(Game game) {
		return game instanceof TournamentGame && game.isGameOver() && ((TournamentGame)game).getTournament() == tournament
				&& tournament != null && game != countedRound;
	}

	private static boolean isRoundLost(TournamentGame round) {
		int human = round.getScoresForPlayer(round.getPlayer(0)).getScoreThroughFrame(9);
		int opponent = round.getScoresForPlayer(round.getPlayer(1)).getScoreThroughFrame(9);
		return human < opponent;
	}

	private static boolean isTournamentEnded(Tournament t, TournamentGame lastRound) {
		return t.isTournamentOver() || isRoundLost(lastRound);
	}

	/**
	 * The tournament is over: its winnings go to the career, and its score waits to be entered.
	 */
	private void endTournament() {
		p1Stats.addWinnings(tournament.getWinnings());
		tournamentAwaitingEntry = tournament;
		tournament = null;
	}

	/**
	 * The results of a tournament over the main menu; once they are put away, its score is
	 * entered.
	 */
	private void showTournamentResults(Tournament finished, boolean won, boolean animated) {
		MenuView view = bowlingScene.getMenuViewport();
		int games = finished.getPlayedPlayers() != null ? finished.getPlayedPlayers().size() : 0;
		view.pushMenu(new TournamentResultsScreen(view, won, games, finished.getScore(), finished.getWinnings()) {
			public void menuDidDisappear(boolean animated) {
				super.menuDidDisappear(animated);
				if (!parent.getMenuStack().contains(this))
					beginScoreEntry();
			}
		}, animated);
	}

	/**
	 * Checks the score of the finished tournament against the lists and lets the player enter it.
	 */
	private void beginScoreEntry() {
		if (tournamentAwaitingEntry == null)
			return;
		Tournament finished = tournamentAwaitingEntry;
		tournamentAwaitingEntry = null;
		highScoresEntry = new HighScoresEntryController();
		highScoresEntry.recordScoreFromTournament(finished);
	}

	/**
	 * Takes up the high-score entry left unfinished.
	 */
	public void reenterScore() {
		if (tournamentAwaitingEntry != null)
			beginScoreEntry();
		else if (highScoresEntry != null)
			highScoresEntry.reactivate();
	}

	/**
	 * The pending high-score entry is over: the main menu no longer offers it.
	 */
	public void resetVisibilityOfHighScoreEntry() {
		if (mainMenu != null)
			mainMenu.setHighScoresEntryItemVisible(false);
	}

	public void showHighScoresPopup() {
	}

	// DialogDisplayer: the game's dialogs as Android dialogs

	public void showDialog(final DialogView dialog) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(PBAMain.this);
				builder.setMessage(dialog.getPrompt());
				builder.setCancelable(false);
				final EditText field;
				if (dialog.getInputType() != DialogView.INPUT_NONE) {
					field = new EditText(PBAMain.this);
					switch (dialog.getInputType()) {
					case DialogView.INPUT_MULTILINE:
						field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						field.setMinLines(3);
						break;
					case DialogView.INPUT_PASSWORD:
						field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						break;
					default:
						field.setInputType(InputType.TYPE_CLASS_TEXT);
						field.setSingleLine(true);
					}
					if (dialog.getMaxLength() > 0)
						field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(dialog.getMaxLength()) });
					if (dialog.getInitialText() != null)
						field.setText(dialog.getInitialText());
					builder.setView(field);
				} else {
					field = null;
				}
				// Android dialogs have up to three buttons: the first, second and third of the
				// game's go to the positive, negative and neutral places.
				String[] buttons = dialog.getButtons();
				for (int i = 0; i < buttons.length && i < 3; i++) {
					final int index = i;
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							shownDialogs.remove(dialog);
							final String text = field != null ? field.getText().toString() : null;
							// The game's listeners run on the Director's thread.
							Director.runOnMainThread(new Runnable() {
								public void run() {
									dialog.complete(index, text);
								}
							});
						}
					};
					if (i == 0)
						builder.setPositiveButton(buttons[i], listener);
					else if (i == 1)
						builder.setNegativeButton(buttons[i], listener);
					else
						builder.setNeutralButton(buttons[i], listener);
				}
				AlertDialog alert = builder.create();
				shownDialogs.put(dialog, alert);
				alert.show();
			}
		});
	}

	public void dismissDialog(final DialogView dialog) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog alert = shownDialogs.remove(dialog);
				if (alert != null)
					alert.dismiss();
			}
		});
	}
}
