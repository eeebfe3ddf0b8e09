package com.welronix.pba2_demobuynow.controllers;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.Statistics;
import com.welronix.pba2_demobuynow.game.TournamentGame;
import com.welronix.pba2_demobuynow.game.Tutorial;
import com.welronix.pba2_demobuynow.game.Unlockable;
import com.welronix.pba2_demobuynow.menu.PausedMenu;
import com.welronix.pba2_demobuynow.physics.Lane;
import com.welronix.pba2_demobuynow.physics.PhysicsToModelBinder;
import com.welronix.pba2_demobuynow.physics.Vector3;
import com.welronix.pba2_demobuynow.renderables.PowerArrow;
import com.welronix.pba2_demobuynow.renderables.Rake;
import com.welronix.pba2_demobuynow.renderables.ScoreCard;
import com.welronix.pba2_demobuynow.renderables.SinglePlayerScorecard;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.pba2_demobuynow.scenes.GameFinalScoreCardScene;
import com.welronix.pba2_demobuynow.scenes.SelectBowlingBallScene;
import com.welronix.pba2_demobuynow.util.Accelerometer;
import com.welronix.pba2_demobuynow.util.AccelerometerDataProvider;
import com.welronix.pba2_demobuynow.util.RotationFilter;
import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.pba2_demobuynow.util.TouchAnalyzer;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.Object3D;
import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.ui.View3D;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.scene.SceneDelegate;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.IterableVector;
import com.welronix.util.RGBAColor;

import java.util.Stack;
import java.util.Vector;

/**
 * Runs a game in the bowling scene, ball after ball. For a person: the ball is chosen (unless the
 * choose-ball screen is switched off), then placed, aimed and thrown the way the control method
 * allows (a slide up the screen always; a flick of the device, or three taps for position, aim
 * and power), and spin is added by tilt or trackball while the ball is on the oil. A computer
 * opponent throws as it plans. The ball and pins then move by the lane's physics; when all is
 * still the standing pins are counted and given to the game, the statistics and score card are
 * updated, and the pinsetter and rake set the pins for the next ball as the game says. Back or
 * the menu key pauses the game with the pause menu. At the end the final score card is shown,
 * with what the game unlocked, and then the main menu.
 */
public class BowlingController {
	/**
	 * Told as a game goes through its steps; every method does nothing unless overridden.
	 */
	public static class ControlChangeAdapter {
		public void gameBegan(BowlingController controller) {
		}

		public void positionBegan(BowlingController controller) {
		}

		public void aimBegan(BowlingController controller) {
		}

		public void powerBegan(BowlingController controller) {
		}

		public void physicsBegan(BowlingController controller) {
		}

		public void ballEnded(BowlingController controller, int pinsStanding) {
		}
	}

	private static final int NOT_STARTED = 0, READY = 1, CHOOSING_BALL = 2, POSITION = 3, AIM = 4, POWER = 5, COMPUTER_THROW = 6,
			ROLLING = 7, RESULT = 8, SETTING_PINS = 9, GAME_OVER = 10, FINISHED = 11;

	private static final int CONTROL_SLIDE = 0, CONTROL_FLICK = 1, CONTROL_THREE_STEP = 2;

	/** Widest throw angle, radians either side of straight. */
	private static final float MAX_ANGLE = 0.15f;
	/** Radians of throw per radian of slide off straight. */
	private static final float SLIDE_AIM_SENSITIVITY = 0.25f;
	/** Least upward slide that throws, as a share of the screen height. */
	private static final float SLIDE_MIN_SHARE = 0.12f;
	/** Slide speeds (screen heights per second) for the least and the most power. */
	private static final float SLIDE_SLOWEST = 0.6f, SLIDE_FASTEST = 3f;
	/** The most power for each "ballSpeed" setting: more control, normal, faster. */
	private static final float[] MAX_POWER = { 0.65f, 0.85f, 1f };
	/** How far across the lane the whole width of the screen reaches when placing the ball. */
	private static final float SCREEN_LANE_SPAN = 1.5f;
	private static final float KEY_POSITION_STEP = 0.02f;
	private static final float AIM_PERIOD = 1.6f;
	private static final float POWER_PERIOD = 0.9f;
	private static final float POWER_BOUNCE_HEIGHT = 0.25f;
	/** Bounce of the waiting ball for "ballBounceAnimation" 0, 1 and 2: height and period. */
	private static final float[] IDLE_BOUNCE_HEIGHT = { 0, 0.04f, 0.12f };
	private static final float[] IDLE_BOUNCE_PERIOD = { 1, 0.8f, 0.35f };
	private static final float FLICK_THRESHOLD = 7f;
	private static final float FLICK_FULL_POWER = 17f;
	private static final float FLICK_POLL = 0.02f;

	/** A moment to look at the pins before the ball chooser opens. */
	private static final float READY_TIME = 0.7f;
	private static final float COMPUTER_MOVE_TIME = 0.8f, COMPUTER_THROW_TIME = 1.4f;
	private static final float RESULT_TIME = 1.6f;
	private static final float GAME_OVER_TIME = 2.5f;

	private static final float SETTER_UP = 0.75f, SETTER_DOWN = 0.42f;
	private static final float RAKE_UP = 0.85f, RAKE_DOWN = Rake.RAKE_HEIGHT;
	private static final float RAKE_FRONT_Z = BowlingScene.PIN_ZERO_Z + 0.25f - Rake.RAKE_LENGTH;
	private static final float RAKE_BACK_Z = BowlingScene.PIN_ZERO_Z - BowlingScene.PIN_DECK_LENGTH - 0.15f - Rake.RAKE_LENGTH;
	private static final float RAKE_REST_Z = BowlingScene.PIN_ZERO_Z - BowlingScene.PIN_DECK_LENGTH - Rake.RAKE_LENGTH;

	/** Unlockables a game earns by its score, in order; one per game. */
	private static final Object[][] UNLOCKS = {
		{ "BowlingBall:Massive", Integer.valueOf(0) },
		{ "BowlingBall:Hyper", Integer.valueOf(60) },
		{ "BowlingBall:Bouncy", Integer.valueOf(90) },
		{ "BowlingBall:BeachballTexture", Integer.valueOf(110) },
		{ "BowlingBall:Bumper", Integer.valueOf(130) },
		{ "BowlingBall:Spinner", Integer.valueOf(150) },
		{ "HyperactiveBowler", Integer.valueOf(170) },
		{ "BowlingBall:TurkeyBallTexture", Integer.valueOf(180) },
		{ "BowlingBall:Catapult", Integer.valueOf(190) },
		{ "BowlingBall:HamboneBallTexture", Integer.valueOf(200) },
		{ "BowlingBall:Slider", Integer.valueOf(210) },
		{ "BowlingBall:CloudsTexture", Integer.valueOf(220) },
		{ "BowlingBall:Bomb", Integer.valueOf(230) },
		{ "BowlingBall:EarthTexture", Integer.valueOf(240) },
		{ "BowlingBall:FlamesTexture", Integer.valueOf(250) },
		{ "BowlingBall:LightningTexture", Integer.valueOf(260) },
		{ "BowlingBall:SpadesTexture", Integer.valueOf(270) },
		{ "BowlingBall:AmericaTexture", Integer.valueOf(280) },
		{ "BowlingBall:LumberLiquidatorss", Integer.valueOf(290) },
	};

	/** The controller whose game is on the scene, so a new game can take over from it. */
	private static BowlingController activeController;

	private BowlingScene scene;
	private Game game;
	private Preferences prefs = Preferences.getSharedPreferences();
	private Lane lane;
	private SpinController spinController;
	private PhysicsToModelBinder ballBinder;
	private PhysicsToModelBinder[] pinBinders = new PhysicsToModelBinder[10];
	private MessageQueue messageQueue;
	private ScoreCard scorecard;
	private View hud;
	private PowerArrow aimArrow;
	private InputDelegate input = new InputDelegate();
	private TouchAnalyzer touchAnalyzer;
	private Vector listeners = new Vector();

	private int phase = NOT_STARTED;
	private float phaseTime;
	private boolean paused;
	private PausedMenu pausedMenu;
	private boolean arrowShown;
	private Vector pausedMenuDelegates = new Vector();
	private boolean chooseBallNext;

	private Player player;
	private float position;
	private float angle;
	private float power;
	private int frameOfBall, ballOfFrame;
	private boolean autoShownScorecard;
	private boolean heardPins;
	private boolean heardGutter;
	private boolean cheatKnockedDown;

	private boolean fingerDown;
	private int touchStartX, touchStartY;
	private int lowestY;
	private long lowestTime;
	private boolean sliding;

	private AccelerometerDataProvider tiltChannel, flickChannel;
	private float lastFlickReading;
	private float flickPollTime;

	private boolean rackForNextBall;
	private boolean[] standingBeforeSetting;
	private boolean[] rackedPins = new boolean[10];
	private boolean racked;
	private String unlockedName;

	public BowlingController(BowlingScene scene, Game game) {
		this.scene = scene;
		this.game = game;
		lane = new Lane();
		spinController = new SpinController(scene, lane.getBall(), game.getOilPattern());
		lane.setSpinController(spinController);
		ballBinder = spinController.getBallBinder(scene.ball);
		for (int i = 0; i < 10; i++)
			pinBinders[i] = lane.getPinBinder(i, scene.pins[i]);

		hud = new View() {
			// The container itself takes no touches: only its children may.
			public View hitTest(float x, float y) {
				if (!visible || !isInteractionEnabled())
					return null;
				Vector children = getChildren();
				for (int i = children.size() - 1; i >= 0; i--) {
					View hit = ((Node)children.elementAt(i)).hitTest(x - getXf(), y - getYf());
					if (hit != null)
						return hit;
				}
				return null;
			}
		};
		hud.setRect(0, 0, Director.screenSize.width, Director.screenSize.height);
		scorecard = new ScoreCard(game);
		scorecard.setInteractionEnabled(false);
		hud.addChild(scorecard);
		messageQueue = new MessageQueue();
		hud.addChild(messageQueue);

		aimArrow = new PowerArrow(4, (float)Math.PI * 0.5f, (float)Math.PI * 0.85f, (float)Math.PI, 0.08f, 0.18f, 0.5f);
		aimArrow.visible = false;
	}

	public BowlingScene getScene() {
		return scene;
	}

	public Game getGame() {
		return game;
	}

	public MessageQueue getMessageQueue() {
		return messageQueue;
	}

	/**
	 * True from begin until the game's last ball has been counted.
	 */
	public boolean isGameInProgress() {
		return phase != NOT_STARTED && phase != GAME_OVER && phase != FINISHED;
	}

	public void addControlChangeListener(ControlChangeAdapter listener) {
		listeners.addElement(listener);
	}

	/**
	 * Puts the game on the scene and starts its first ball. A game still on the scene from before
	 * is forfeit.
	 */
	public void begin() {
		begin(null);
	}

	/**
	 * As begin(), with the pins of rack (pin 1 first) set for the first ball instead of those the
	 * game sets for a new frame: for a game taken up again on the second ball of a frame.
	 */
	public void begin(boolean[] rack) {
		if (activeController != null && activeController != this)
			activeController.abandon();
		activeController = this;

		Player first = game.getPlayer(0);
		if (first.isHuman() && first.getClass() == Player.class) {
			first.setHand(prefs.getInt("p1hand"));
			String name = prefs.getString("p1name");
			if (name != null && name.length() > 0)
				first.setName(name);
			scorecard.updatePlayerInfo();
		}

		scene.scorecard = scorecard;
		scene.addGameView(hud);
		scene.getViewport3D().addChild(aimArrow);
		scene.addDelegate(input);
		touchAnalyzer = new TouchAnalyzer();
		touchAnalyzer.addListener(new TouchAnalyzer.GestureListener() {
			public void tap(TouchEvent.Touch tappingTouch, TouchEvent event, int tapCount) {
				tapped();
			}
		});

		for (int i = 0; i < 10; i++)
			rackedPins[i] = rack != null ? rack[i] : game.shouldResetPin(i);
		lane.rackPins(rackedPins);
		updateModels();

		addControlChangeListener(new Tutorial(this));
		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).gameBegan(this);
		startBall();
	}

	/**
	 * The pins set for the ball being bowled or about to be (pin 1 first); null before begin.
	 */
	public boolean[] getRackedPins() {
		if (phase == NOT_STARTED)
			return null;
		if (phase != RESULT && phase != SETTING_PINS)
			return rackedPins.clone();
		// Between balls: what the pinsetter is about to set
		if (isNewRackDue()) {
			boolean[] rack = new boolean[10];
			for (int i = 0; i < 10; i++)
				rack[i] = !game.isGameOver() && game.shouldResetPin(i);
			return rack;
		}
		return lane.getStandingPins();
	}

	/**
	 * Whether the next ball gets a new rack rather than the pins left standing.
	 */
	private boolean isNewRackDue() {
		boolean allDown = lane.countStandingPins() == 0 || CheatCodeMonitor.allStrikeCheatActive;
		return game.isGameOver() || game.getBall() == 0 || !game.getShouldSavePinsForNextBall() || allDown;
	}

	// The steps of a ball

	private void setPhase(int newPhase) {
		phase = newPhase;
		phaseTime = 0;
	}

	private void startBall() {
		if (game.isGameOver()) {
			endGame();
			return;
		}
		player = game.getCurrentPlayer();
		frameOfBall = game.getFrame();
		ballOfFrame = game.getBall();
		heardPins = heardGutter = cheatKnockedDown = false;
		aimArrow.visible = false;
		if (player.getBowlingBall() == null) {
			Vector balls = getAvailableBalls();
			if (balls.size() > 0)
				player.setBowlingBall((BowlingBall)balls.elementAt(0));
		}
		useBall(player.getBowlingBall());
		position = player.getPosition();
		angle = 0;
		power = 0;
		placeBallForThrow(0);
		setCameraForThrow();
		if (game.getPlayerCount() > 1 && ballOfFrame == 0)
			messageQueue.queueMessage(makeAnnouncement(player.getName() + "'s turn", 1.5f));

		if (!player.isHuman()) {
			player.prepareToBowlAtPins(lane.getStandingPins(), game.getOilPattern());
			setPhase(COMPUTER_THROW);
		} else if (chooseBallNext || !prefs.getBoolean("chooseBallDisabled")) {
			chooseBallNext = false;
			setPhase(READY);
		} else {
			beginPosition();
		}
	}

	private Vector getAvailableBalls() {
		return BowlingBall.getBalls(game instanceof TournamentGame);
	}

	private void useBall(BowlingBall ball) {
		lane.setBowlingBall(ball);
		spinController.setBall(ball);
		if (ball != null)
			scene.setBallTexture(ball.getTextureName());
	}

	private void openBallChooser() {
		setPhase(CHOOSING_BALL);
		final SelectBowlingBallScene chooser = new SelectBowlingBallScene();
		hud.visible = false;
		chooser.updateBackground();
		hud.visible = true;
		chooser.setBalls(getAvailableBalls());
		if (player.getBowlingBall() != null)
			chooser.setLastSelectedBall(player.getBowlingBall());
		chooser.listener = new SelectBowlingBallScene.BallSelectedListener() {
			public void bowlingBallSelected(BowlingBall ball, boolean canceled) {
				if (!canceled && ball != null) {
					player.setBowlingBall(ball);
					useBall(ball);
				}
				if (phase == CHOOSING_BALL)
					beginPosition();
			}
		};
		Director.pushScene(chooser);
	}

	private void beginPosition() {
		setPhase(POSITION);
		sliding = false;
		if (getControlMethod() == CONTROL_FLICK && Accelerometer.isSupported()) {
			tiltChannel = Accelerometer.getRawDataProvider(FLICK_POLL).getFilteredDataProvider(new RotationFilter());
			tiltChannel.open();
			flickChannel = Accelerometer.getRawDataProvider(FLICK_POLL);
			flickChannel.open();
			lastFlickReading = Float.NaN; // no jolt until two readings have come
			flickPollTime = 0;
			aimArrow.visible = true;
		}
		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).positionBegan(this);
	}

	private void closeFlickChannels() {
		if (tiltChannel != null) {
			tiltChannel.close();
			tiltChannel = null;
		}
		if (flickChannel != null) {
			flickChannel.close();
			flickChannel = null;
		}
	}

	private void beginAim() {
		closeFlickChannels();
		setPhase(AIM);
		aimArrow.visible = true;
		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).aimBegan(this);
	}

	private void beginPower() {
		setPhase(POWER);
		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).powerBegan(this);
	}

	private int getControlMethod() {
		if (!Director.isTouchScreen())
			return CONTROL_THREE_STEP;
		return prefs.getInt("controlMethod");
	}

	private float getMaxPower() {
		int speed = prefs.getInt("ballSpeed");
		return MAX_POWER[Math.max(0, Math.min(MAX_POWER.length - 1, speed))];
	}

	/**
	 * Releases the ball: from position at angle with power (0 to 1), with the player's spin.
	 */
	private void throwBall() {
		closeFlickChannels();
		aimArrow.visible = false;
		player.setPosition(position);
		position = player.getPosition();
		player.setAngle(angle);
		player.setPower(power);
		BowlingBall ball = player.getBowlingBall();
		float speed = ball != null ? ball.getThrowSpeed(power) : 5 + 5 * power;

		spinController.updatePreferences();
		spinController.reset();
		spinController.setSpin(player.getInitialSpin());
		lane.throwBall(position, angle, speed);
		if (player.isHuman() && player.canAddSpin()) {
			// Keys and trackball add spin only while the ball rolls
			addSpinDelegate();
			spinController.startCheckingForSpin();
		}
		if (autoShownScorecard) {
			scorecard.hideScore(true);
			autoShownScorecard = false;
		}
		setPhase(ROLLING);
		playSound("ball_roll.ogg");
		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).physicsBegan(this);
	}

	private void ballEnded() {
		spinController.stopCheckingForSpin();
		scene.removeDelegate(spinController);
		int standing = lane.countStandingPins();
		if (CheatCodeMonitor.allStrikeCheatActive)
			standing = 0;
		int standingBefore = 0;
		for (int i = 0; i < 10; i++) {
			if (rackedPins[i])
				standingBefore++;
		}

		game.updateGameForPinsStanding(standing);
		PBAMain.instance.p1Stats.recordThrow(game, player, frameOfBall, ballOfFrame);
		scorecard.updateScoreValues();
		if (!scorecard.isDisplayed()) {
			scorecard.displayScore(true);
			autoShownScorecard = true;
		} else {
			scorecard.displayScore(true);
		}

		// A full rack all down is a strike; the rest of one, a spare
		boolean strike = standing == 0 && standingBefore == 10;
		boolean spare = standing == 0 && standingBefore < 10;
		if (strike || spare) {
			messageQueue.queueMessage(makeAnnouncement(strike ? "Strike!" : "Spare!", 1.5f));
			if (!prefs.getBoolean("crowdDisabled"))
				playSound("applause.ogg");
		} else if (lane.isBallInGutter() && !lane.hasBallHitPins()) {
			messageQueue.queueMessage(makeAnnouncement("Gutter ball", 1.5f));
		}

		for (int i = 0; i < listeners.size(); i++)
			((ControlChangeAdapter)listeners.elementAt(i)).ballEnded(this, standing);
		setPhase(RESULT);
	}

	/**
	 * After a ball: sweep the fallen pins and either set the standing ones down again or set a
	 * new rack, as the game says for its next ball.
	 */
	private void startSettingPins() {
		rackForNextBall = isNewRackDue();
		standingBeforeSetting = lane.getStandingPins();
		racked = false;
		setPhase(SETTING_PINS);
	}

	private void finishSettingPins() {
		if (rackForNextBall) {
			if (!racked)
				rackNewPins();
		} else {
			lane.keepStandingPins();
			rackedPins = lane.getStandingPins();
		}
		scene.pinSetter.setY(SETTER_UP);
		scene.rake.setPosition(0, RAKE_UP, RAKE_REST_Z);
		updateModels();
		startBall();
	}

	private void rackNewPins() {
		racked = true;
		for (int i = 0; i < 10; i++)
			rackedPins[i] = !game.isGameOver() && game.shouldResetPin(i);
		lane.rackPins(rackedPins);
	}

	/**
	 * The pinsetter and rake at time t of the setting: for a new rack the rake sweeps everything
	 * away and the setter lowers the new pins; otherwise the setter lifts the standing pins, the
	 * rake sweeps the fallen ones and the setter sets the standing ones down again.
	 */
	private boolean animatePinSetting(float t) {
		float setterY = SETTER_UP;
		float liftedBy = 0;
		float sweepStart, end;
		boolean lifted;
		if (rackForNextBall) {
			sweepStart = 0;
			end = 2.3f;
			if (t >= 1.4f && !racked)
				rackNewPins();
			if (t >= 1.4f && t < 1.9f) {
				setterY = ramp(t, 1.4f, 1.9f, SETTER_UP, SETTER_DOWN);
				liftedBy = setterY - SETTER_DOWN;
			} else if (t >= 1.9f) {
				setterY = ramp(t, 1.9f, 2.3f, SETTER_DOWN, SETTER_UP);
			}
			lifted = false;
		} else {
			sweepStart = 0.8f;
			end = 3f;
			if (t < 0.4f) {
				setterY = ramp(t, 0, 0.4f, SETTER_UP, SETTER_DOWN);
			} else if (t < 0.8f) {
				setterY = ramp(t, 0.4f, 0.8f, SETTER_DOWN, SETTER_UP);
				liftedBy = setterY - SETTER_DOWN;
			} else if (t < 2.2f) {
				liftedBy = SETTER_UP - SETTER_DOWN;
			} else if (t < 2.6f) {
				setterY = ramp(t, 2.2f, 2.6f, SETTER_UP, SETTER_DOWN);
				liftedBy = setterY - SETTER_DOWN;
			} else {
				setterY = ramp(t, 2.6f, 3f, SETTER_DOWN, SETTER_UP);
			}
			lifted = t >= 0.4f;
		}
		scene.pinSetter.setY(setterY);

		// The rake: down in front of the pins, back into the pit, up again
		float rakeY = RAKE_UP, rakeZ = RAKE_REST_Z;
		float s = t - sweepStart;
		if (s >= 0 && s < 0.4f) {
			rakeZ = RAKE_FRONT_Z;
			rakeY = ramp(s, 0, 0.4f, RAKE_UP, RAKE_DOWN);
		} else if (s >= 0.4f && s < 1.1f) {
			rakeY = RAKE_DOWN;
			rakeZ = ramp(s, 0.4f, 1.1f, RAKE_FRONT_Z, RAKE_BACK_Z);
		} else if (s >= 1.1f && s < 1.4f) {
			rakeY = ramp(s, 1.1f, 1.4f, RAKE_DOWN, RAKE_UP);
			rakeZ = RAKE_BACK_Z;
		}
		scene.rake.setPosition(0, rakeY, rakeZ);
		float barZ = rakeZ + Rake.RAKE_LENGTH;
		boolean sweeping = s >= 0.4f && rakeY < RAKE_UP;

		updateModels();
		for (int i = 0; i < 10; i++) {
			Object3D pin = scene.pins[i];
			boolean held = racked ? rackedPins[i] : lifted && standingBeforeSetting[i] && !rackForNextBall;
			if (held) {
				pin.translateWorld(0, liftedBy, 0);
			} else if (!racked && (s >= 1.1f || (sweeping && barZ < pin.getZ()))) {
				// Swept into the pit
				pin.visible = false;
			}
		}
		return t >= end;
	}

	private static float ramp(float t, float from, float to, float a, float b) {
		float f = Math.max(0, Math.min(1, (t - from) / (to - from)));
		return a + (b - a) * f;
	}

	// Updates, every frame

	private void update(float dt) {
		if (paused || phase == NOT_STARTED || phase == FINISHED)
			return;
		phaseTime += dt;
		switch (phase) {
		case READY:
			if (phaseTime >= READY_TIME)
				openBallChooser();
			break;
		case POSITION:
			if (tiltChannel != null)
				updateFlick(dt);
			placeBallForThrow(idleBounce());
			if (aimArrow.visible)
				placeAimArrow();
			break;
		case AIM:
			angle = MAX_ANGLE * (float)Math.sin(2 * Math.PI * phaseTime / AIM_PERIOD);
			placeBallForThrow(idleBounce());
			placeAimArrow();
			break;
		case POWER:
			power = (float)Math.abs(Math.sin(Math.PI * phaseTime / POWER_PERIOD));
			placeBallForThrow(power * POWER_BOUNCE_HEIGHT);
			placeAimArrow();
			break;
		case COMPUTER_THROW:
			float share = Math.min(1, phaseTime / COMPUTER_MOVE_TIME);
			placeBallForThrow(0, position + (player.getPosition() - position) * share);
			if (phaseTime >= COMPUTER_THROW_TIME) {
				position = player.getPosition();
				angle = player.getAngle();
				power = player.getPower();
				throwBall();
			}
			break;
		case ROLLING:
			updateRolling(dt);
			break;
		case RESULT:
			if (phaseTime >= RESULT_TIME)
				startSettingPins();
			break;
		case SETTING_PINS:
			if (animatePinSetting(phaseTime))
				finishSettingPins();
			break;
		case GAME_OVER:
			if (phaseTime >= GAME_OVER_TIME) {
				setPhase(FINISHED);
				showFinalScoreCard();
			}
			break;
		}
	}

	private void updateRolling(float dt) {
		if (!(CheatCodeMonitor.pausePhysicsOnTouchDownCheatActive && fingerDown))
			lane.step(dt);
		if (!heardPins && lane.hasBallHitPins()) {
			heardPins = true;
			playSound("pin_hit.ogg");
			Sound.vibrate(150);
		}
		if (!heardGutter && lane.isBallInGutter()) {
			heardGutter = true;
			playSound("gutter.ogg");
		}
		Vector3 ball = lane.getBall().currentState.position;
		if (CheatCodeMonitor.allStrikeCheatActive && !cheatKnockedDown && ball.z < BowlingScene.PIN_ZERO_Z + 0.2f) {
			cheatKnockedDown = true;
			lane.knockDownAllPins();
		}
		updateModels();
		scene.ball.visible = !lane.hasBallExploded() && ball.z > BowlingScene.PIN_ZERO_Z - BowlingScene.PIN_DECK_LENGTH - lane.getBall().getRadius();
		followBall();
		if (!lane.isRolling())
			ballEnded();
	}

	/**
	 * The camera follows the ball down the lane and stops short of the pins.
	 */
	private void followBall() {
		View3D view = scene.getViewport3D();
		float cameraZ = Math.max(lane.getBall().currentState.position.z + 2.4f, BowlingScene.PIN_ZERO_Z + 3.2f);
		float nearPins = Math.max(0, Math.min(1, (6 - (cameraZ - BowlingScene.PIN_ZERO_Z)) / 3));
		view.setCameraLocation(0, 0.65f + 0.25f * nearPins, cameraZ);
		view.setCameraTarget(0, 0.1f, cameraZ - 6 + 2.4f * nearPins, false);
	}

	/**
	 * SpinController takes spin keys and trackball moves, under the game's own input.
	 */
	private void addSpinDelegate() {
		scene.removeDelegate(spinController);
		scene.addDelegate(spinController);
		scene.bringDelegateToTop(input);
	}

	private void updateModels() {
		for (int i = 0; i < 10; i++)
			pinBinders[i].updateModelFromPhysicsObject();
		ballBinder.updateModelFromPhysicsObject();
	}

	private float idleBounce() {
		int style = Math.max(0, Math.min(2, prefs.getInt("ballBounceAnimation")));
		if (IDLE_BOUNCE_HEIGHT[style] == 0)
			return 0;
		return IDLE_BOUNCE_HEIGHT[style] * (float)Math.abs(Math.sin(Math.PI * phaseTime / IDLE_BOUNCE_PERIOD[style]));
	}

	private void placeBallForThrow(float height) {
		placeBallForThrow(height, position);
	}

	/**
	 * The ball waiting on the foul line at x, lifted by height.
	 */
	private void placeBallForThrow(float height, float x) {
		scene.ball.visible = true;
		lane.getBall().currentState.position.set(x, lane.getBall().getRadius() + height, 0);
		ballBinder.updateModelFromPhysicsObject();
	}

	private void placeAimArrow() {
		aimArrow.resetRotationAndScaling();
		aimArrow.rotateY(-(float)Math.toDegrees(angle));
		aimArrow.scale(1, 0.25f, 3f);
		aimArrow.setPosition(position, 0.01f, -lane.getBall().getRadius());
	}

	private void setCameraForThrow() {
		View3D view = scene.getViewport3D();
		view.setCameraLocation(0, 0.75f, 2.4f);
		view.setCameraTarget(0, 0, -12, false);
	}

	// Input

	/**
	 * Lane x for a screen x, as the ball is placed by touch.
	 */
	private float screenToLaneX(int screenX) {
		float width = Director.screenSize.width;
		return (screenX - width * 0.5f) / width * SCREEN_LANE_SPAN;
	}

	private void setPositionFrom(float x) {
		player.setPosition(x);
		position = player.getPosition();
	}

	private boolean isTakingInput() {
		return !paused && player != null && player.isHuman() && (phase == POSITION || phase == AIM || phase == POWER);
	}

	private void touchDown(TouchEvent.Touch touch, TouchEvent event) {
		fingerDown = true;
		touchStartX = touch.getLocation().getX();
		touchStartY = lowestY = touch.getLocation().getY();
		lowestTime = event.getTimestamp();
		sliding = false;
		if (phase == POSITION)
			setPositionFrom(screenToLaneX(touchStartX));
	}

	private void touchMove(TouchEvent.Touch touch, TouchEvent event) {
		int x = touch.getLocation().getX(), y = touch.getLocation().getY();
		if (y >= lowestY) {
			lowestY = y;
			lowestTime = event.getTimestamp();
			touchStartX = x;
		}
		if (phase != POSITION)
			return;
		if (lowestY - y > 20)
			sliding = true;
		if (!sliding)
			setPositionFrom(screenToLaneX(x));
	}

	private void touchUp(TouchEvent.Touch touch, TouchEvent event) {
		fingerDown = false;
		if (phase != POSITION)
			return;
		int x = touch.getLocation().getX(), y = touch.getLocation().getY();
		float height = Director.screenSize.height;
		float up = lowestY - y;
		if (up < height * SLIDE_MIN_SHARE)
			return;
		// A slide: its start places the ball, its direction aims and its speed gives the power
		float seconds = Math.max(0.05f, (event.getTimestamp() - lowestTime) / 1000f);
		float speed = up / height / seconds;
		float slide = (float)Math.atan2(x - touchStartX, up);
		float towardPins = (float)Math.atan2(Director.screenSize.width * 0.5f - touchStartX, Math.max(1, touchStartY - height * 0.35f));
		int aimMode = prefs.getInt("aimMode");
		float correction = aimMode == 0 ? 0 : aimMode == 1 ? towardPins : towardPins * 0.5f;
		angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, (slide - correction) * SLIDE_AIM_SENSITIVITY));
		power = Math.max(0, Math.min(1, (speed - SLIDE_SLOWEST) / (SLIDE_FASTEST - SLIDE_SLOWEST))) * getMaxPower();
		throwBall();
	}

	/**
	 * A tap (or a trackball click): the next of the three steps, where they are in use.
	 */
	private void tapped() {
		if (!isTakingInput())
			return;
		if (phase == POSITION && getControlMethod() == CONTROL_THREE_STEP && !sliding) {
			beginAim();
		} else if (phase == AIM) {
			beginPower();
		} else if (phase == POWER) {
			power *= getMaxPower();
			throwBall();
		}
	}

	/**
	 * Tilt aims; a sharp jolt throws, the harder the faster.
	 */
	private void updateFlick(float dt) {
		angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, tiltChannel.getX() * MAX_ANGLE * 2));
		flickPollTime += dt;
		if (flickPollTime < FLICK_POLL)
			return;
		flickPollTime = 0;
		if (!flickChannel.hasReading())
			return;
		float reading = flickChannel.getX();
		float jolt = Math.abs(reading - lastFlickReading);
		lastFlickReading = reading;
		if (jolt > FLICK_THRESHOLD && !fingerDown) {
			power = Math.min(1, (jolt - FLICK_THRESHOLD) / (FLICK_FULL_POWER - FLICK_THRESHOLD)) * getMaxPower();
			throwBall();
		}
	}

	private class InputDelegate extends SceneDelegateAdapter {
		public boolean keyEvent(Scene scene, KeyEvent event) {
			if (paused)
				return false;
			if (event.getKeyCode() == KeyEvent.KEY_BUTTON_START)
				return pauseFromKey();
			if (isTakingInput() && phase == POSITION) {
				if (event.getKeyCode() == KeyEvent.KEY_LEFT) {
					setPositionFrom(position - KEY_POSITION_STEP);
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEY_RIGHT) {
					setPositionFrom(position + KEY_POSITION_STEP);
					return true;
				}
			}
			if (event.getKeyCode() == KeyEvent.KEY_FIRE && isTakingInput()) {
				clicked();
				return true;
			}
			return super.keyEvent(scene, event);
		}

		public boolean escapePressed(Scene scene, KeyEvent event) {
			// Back never leaves the game's scene: it pauses, or does nothing once the game is over
			if (paused || phase == FINISHED)
				return false;
			pauseFromKey();
			return true;
		}

		public boolean menuPressed(Scene scene, KeyEvent event) {
			return pauseFromKey();
		}

		public boolean enterPressed(Scene scene, KeyEvent event) {
			if (!isTakingInput())
				return false;
			clicked();
			return true;
		}

		public boolean trackballMove(Scene scene, TrackballEvent event) {
			if (!isTakingInput() || phase != POSITION)
				return false;
			setPositionFrom(position + KEY_POSITION_STEP * event.getDX());
			return true;
		}

		public boolean trackballClick(Scene scene, TrackballEvent event) {
			if (!isTakingInput())
				return false;
			clicked();
			return true;
		}

		public boolean unhandledTouchDown(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
			if (paused)
				return false;
			touchAnalyzer.touchEvent(touches, event);
			if (isTakingInput())
				BowlingController.this.touchDown(touches[0], event);
			else
				fingerDown = true;
			return true;
		}

		public boolean unhandledTouchMove(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
			if (paused)
				return false;
			touchAnalyzer.touchEvent(touches, event);
			if (isTakingInput())
				BowlingController.this.touchMove(touches[0], event);
			return true;
		}

		public boolean unhandledTouchUp(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
			if (paused)
				return false;
			touchAnalyzer.touchEvent(touches, event);
			if (isTakingInput())
				BowlingController.this.touchUp(touches[0], event);
			else
				fingerDown = false;
			return true;
		}

		public void update(Scene scene, float time) {
			if (paused)
				forgetClosedPausedMenu();
			BowlingController.this.update(time);
		}
	}

	/**
	 * A click goes through the three steps whatever the control method.
	 */
	private void clicked() {
		if (phase == POSITION)
			beginAim();
		else
			tapped();
	}

	// Pausing

	private boolean pauseFromKey() {
		if (paused || !isGameInProgress())
			return false;
		pause();
		return true;
	}

	/**
	 * Stops the game and shows the pause menu over it.
	 */
	private void pause() {
		if (paused || !isGameInProgress())
			return;
		paused = true;
		fingerDown = false;
		boolean canChooseBall = isBeforeHumanThrow();
		Vector before = new Vector(getDelegates());
		MenuView menuView = scene.getMenuViewport();
		pausedMenu = new PausedMenu(menuView, this, canChooseBall);
		// The pause menu adds a key delegate to the scene that it never takes away again
		Vector after = getDelegates();
		for (int i = 0; i < after.size(); i++) {
			if (!before.contains(after.elementAt(i)))
				pausedMenuDelegates.addElement(after.elementAt(i));
		}
		Stack<Menu> stack = new Stack<Menu>();
		stack.push(pausedMenu);
		menuView.setMenuStack(stack, false);
		scene.setMenuVisible(true);
		scene.removeDelegate(spinController);
		arrowShown = aimArrow.visible;
		aimArrow.visible = false;
	}

	/**
	 * The scene's delegates, including those added while the scene is going through them.
	 */
	private Vector getDelegates() {
		return ((IterableVector)scene.getDelegates()).getUpToDateView();
	}

	/**
	 * Carries on with the game, from the pause menu or from the main menu's "Resume Game".
	 */
	public void resume() {
		forgetPausedMenu();
		if (!paused)
			return;
		paused = false;
		hud.visible = true;
		aimArrow.visible = arrowShown && (phase == POSITION || phase == AIM || phase == POWER);
		scene.stopFlyAround();
		if (phase == ROLLING && player.isHuman() && player.canAddSpin())
			addSpinDelegate();
		if (phase == ROLLING || phase == RESULT || phase == SETTING_PINS)
			followBall();
		else if (phase != GAME_OVER && phase != FINISHED)
			setCameraForThrow();
	}

	/**
	 * The pause menu is gone without a resume when the player went to the main menu: then its
	 * key delegate must go too, and the game's views are hidden until the game resumes.
	 */
	private void forgetClosedPausedMenu() {
		if (pausedMenu == null)
			return;
		Stack<Menu> stack = scene.getMenuViewport().getMenuStack();
		if (stack == null || !stack.contains(pausedMenu)) {
			forgetPausedMenu();
			hud.visible = false;
		}
	}

	private void forgetPausedMenu() {
		for (int i = 0; i < pausedMenuDelegates.size(); i++)
			scene.removeDelegate((SceneDelegate)pausedMenuDelegates.elementAt(i));
		pausedMenuDelegates.removeAllElements();
		pausedMenu = null;
	}

	/**
	 * Opens the ball chooser for the throw to come (or for the player's next ball if this one is
	 * already on its way).
	 */
	public void rechooseBowlingBall() {
		if (isBeforeHumanThrow()) {
			closeFlickChannels();
			aimArrow.visible = false;
			openBallChooser();
		} else {
			chooseBallNext = true;
		}
	}

	private boolean isBeforeHumanThrow() {
		return player != null && player.isHuman() && (phase == READY || phase == CHOOSING_BALL || phase == POSITION || phase == AIM || phase == POWER);
	}

	// The end of a game

	private void endGame() {
		setPhase(GAME_OVER);
		player = null;
		Statistics stats = PBAMain.instance.p1Stats;
		stats.recordGameEndStatisticsForGame(game);
		unlockedName = unlockEarned();
		int total = game.getScoresForPlayer(game.getPlayer(0)).getScoreThroughFrame(9);
		messageQueue.queueMessage(makeAnnouncement("Game Over\nScore: " + total, GAME_OVER_TIME));
		if (unlockedName != null)
			messageQueue.queueMessage(makeAnnouncement("Unlocked: " + unlockedName + "!", 2));
		playSound("music_end.ogg");
	}

	/**
	 * Unlocks the first thing not yet unlocked whose score the first player reached, and returns
	 * its name (null if none).
	 */
	private String unlockEarned() {
		if (!game.getPlayer(0).isHuman())
			return null;
		int total = game.getScoresForPlayer(game.getPlayer(0)).getScoreThroughFrame(9);
		for (int i = 0; i < UNLOCKS.length; i++) {
			Unlockable unlockable = Unlockable.getUnlockable((String)UNLOCKS[i][0]);
			if (unlockable == null || unlockable.isUnlocked())
				continue;
			if (total >= ((Integer)UNLOCKS[i][1]).intValue()) {
				unlockable.setUnlocked(true);
				return unlockable.getDisplayName();
			}
			return null;
		}
		return null;
	}

	private void showFinalScoreCard() {
		final GameFinalScoreCardScene finalScene = new GameFinalScoreCardScene();
		finalScene.updateBackground();
		int width = Director.screenSize.width, height = Director.screenSize.height;
		View dimmer = new View();
		dimmer.setRect(0, 0, width, height);
		dimmer.setBackgroundColor(new RGBAColor(0, 0, 0, 0.4f));
		finalScene.addChild(dimmer);

		float y = height * 0.12f;
		for (int i = 0; i < game.getPlayerCount(); i++) {
			Player p = game.getPlayer(i);
			SinglePlayerScorecard card = new SinglePlayerScorecard(game, p, game.getScoresForPlayer(p));
			card.setPosition((int)((width - card.getWidth()) / 2), (int)y);
			card.setInteractionEnabled(false);
			finalScene.addChild(card);
			y += card.getHeight() + 12;
		}
		if (unlockedName != null)
			finalScene.addChild(makeCentredLabel("You unlocked: " + unlockedName + "!", height * 0.74f));
		finalScene.addChild(makeCentredLabel("Tap to continue", height * 0.86f));

		finalScene.addDelegate(new SceneDelegateAdapter() {
			private boolean leaving;

			private boolean leave() {
				if (!leaving) {
					leaving = true;
					Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
						public void run() {
							returnToMenus();
						}
					});
				}
				return true;
			}

			public boolean unhandledTouchUp(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
				return leave();
			}

			public boolean unhandledTouchDown(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
				return true;
			}

			public boolean escapePressed(Scene scene, KeyEvent event) {
				return leave();
			}

			public boolean enterPressed(Scene scene, KeyEvent event) {
				return leave();
			}

			public boolean trackballClick(Scene scene, TrackballEvent event) {
				return leave();
			}
		});
		Director.replaceScene(finalScene);
	}

	private void returnToMenus() {
		detach();
		if (game instanceof TournamentGame && ((TournamentGame)game).getTournament() != null) {
			((TournamentGame)game).getTournament().gameEnded((TournamentGame)game);
			PBAMain.instance.displayMainMenu();
			PBAMain.instance.runTournamentSetup(false, true);
		} else {
			PBAMain.instance.displayMainMenu();
		}
	}

	/**
	 * A new game replaces this one: if it was still going it counts as forfeit.
	 */
	private void abandon() {
		if (isGameInProgress())
			PBAMain.instance.p1Stats.recordForfeitOfGame(game);
		setPhase(FINISHED);
		detach();
	}

	/**
	 * Takes the game off the scene and leaves the lane as the menus show it.
	 */
	private void detach() {
		if (activeController == this)
			activeController = null;
		forgetPausedMenu();
		closeFlickChannels();
		spinController.stopCheckingForSpin();
		messageQueue.removeAllMessages();
		scene.removeDelegate(input);
		scene.removeDelegate(spinController);
		scene.removeChild(hud);
		scene.getViewport3D().removeChild(aimArrow);
		for (int i = 0; i < 10; i++)
			scene.placePin(i);
		scene.pinSetter.setY(SETTER_UP);
		scene.rake.setPosition(0, RAKE_UP, RAKE_REST_Z);
		scene.ball.visible = true;
		scene.ball.resetRotationAndScaling();
		scene.ball.scaleBy(BowlingScene.BALL_RADIUS);
		scene.ball.setPosition(0.15f, BowlingScene.BALL_RADIUS, -0.6f);
		scene.setCameraForMenus();
	}

	// Helpers

	private static Label makeCentredLabel(String text, float y) {
		Label label = new Label(text);
		label.setFontColor(RGBAColor.getWhiteColor());
		label.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
		label.setRect(0, y, Director.screenSize.width, Director.screenSize.height * 0.1f);
		return label;
	}

	private static MessageQueue.Message makeAnnouncement(String text, float seconds) {
		MessageQueue.Message message = new MessageQueue.Message(text, seconds);
		message.inAnimation = message.outAnimation = MessageQueue.Message.ANIMATION_POP;
		message.clearableByClicking = false;
		return message;
	}

	/**
	 * Plays a sound if sound is on; a sound that cannot be had is skipped.
	 */
	private static void playSound(String name) {
		if (!Sound.getSoundsEnabled())
			return;
		try {
			Sound sound = Sound.getSoundNamed(name);
			if (sound != null)
				sound.play();
		} catch (RuntimeException e) {
			System.out.println("No sound " + name);
		}
	}
}
