package com.welronix.pba2_demobuynow.players;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.TournamentGame;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.system.Preferences;

/**
 * A computer bowler. Before each ball it plans its throw at the standing pins: it picks a target
 * (the pocket for a full rack, otherwise the line that touches the most pins), then finds where
 * to stand and the angle that bring the ball there, rolled over the oil the way SpinController
 * rolls it, with its own power and spin; the ball should enter the pocket at a good angle and
 * take spares straighter and across the lane. Then it misses by a random error, larger on easier
 * difficulties (the tournament's, else the "difficulty" preference).
 * <p>
 * The plan: getPosition is x on the foul line; getAngle is in radians from straight down the lane,
 * positive toward +x (see Sphere.launch); getPower is 0 to 1 (see BowlingBall.getThrowSpeed);
 * getInitialSpin is the spin SpinController starts with. A pro adds no spin while the ball rolls.
 */
public abstract class ProBowler extends Player {
	/** Where the ball meets the head pin for a strike: 2.5 boards to the bowler's side. */
	private static final float POCKET_OFFSET = 0.068f;
	private static final float IDEAL_ENTRY_ANGLE = 0.08f;
	private static final float MAX_ANGLE = 0.15f;
	private static final int POSITION_CHOICES = 13;
	private static final float SPARE_SPIN_SHARE = 0.3f;
	private static final float STEP = 0.005f;
	private static final float ACCELERATION_PER_SPIN = 0.3f;

	/** Error scale by difficulty 0 (easy) to 2 (hard), and the errors at scale 1. */
	private static final float[] DIFFICULTY_ERROR = { 4f, 2.2f, 1f };
	private static final float ANGLE_ERROR = 0.0012f;
	private static final float POSITION_ERROR = 0.01f;
	private static final float POWER_ERROR = 0.02f;
	private static final float SPIN_ERROR = 0.04f;
	private static final float STRIKE_CHANCE = 0.65f;
	private static final float SPARE_CHANCE = 0.9f;

	private final String imageName;
	private final float spinRate;
	private final float preferredPower;
	private final float errorScale;
	private final float preferredLine;
	private float plannedSpin;
	private Game game;

	/**
	 * spinRate is the spin for a strike ball; errorScale 1 is a typical pro's accuracy, more is
	 * worse; line is how far from the middle the pro likes to stand for a strike, in metres.
	 */
	protected ProBowler(String name, String imageName, int hand, float spinRate, float power, float errorScale, float line) {
		super(name);
		setHand(hand);
		this.imageName = imageName;
		this.spinRate = spinRate;
		this.preferredPower = power;
		this.errorScale = errorScale;
		this.preferredLine = line;
		BowlingBall ball = BowlingBall.createSpecialBall("BowlingBall:Normal");
		ball.setName(name);
		ball.setTextureName("texture_spiral1");
		setBowlingBall(ball);
	}

	/**
	 * Called by the game the pro plays in.
	 */
	public void setGame(Game theGame) {
		game = theGame;
	}

	public boolean isHuman() {
		return false;
	}

	public boolean canAddSpin() {
		return false;
	}

	public float getInitialSpin() {
		return plannedSpin;
	}

	public String getPlayerImageName() {
		return imageName;
	}

	protected int getDifficulty() {
		int difficulty;
		if (game instanceof TournamentGame && ((TournamentGame)game).getTournament() != null)
			difficulty = ((TournamentGame)game).getTournament().getDifficulty();
		else
			difficulty = Preferences.getSharedPreferences().getInt("difficulty");
		return Math.max(0, Math.min(2, difficulty));
	}

	public void prepareToBowlAtPins(boolean[] standingPins, OilPattern oilPattern) {
		BowlingBall ball = getBowlingBall();
		int side = getHand() == LEFT_HANDED ? -1 : 1;
		int standing = 0;
		for (int i = 0; i < 10; i++) {
			if (standingPins[i])
				standing++;
		}
		boolean forStrike = standing == 0 || (standingPins[0] && standing >= 6);
		float targetX, targetZ;
		if (forStrike) {
			targetX = side * POCKET_OFFSET;
			targetZ = BowlingScene.PIN_Z[0];
		} else {
			float[] target = chooseSpareTarget(standingPins);
			targetX = target[0];
			targetZ = target[1];
		}

		float speed = ball.getThrowSpeed(preferredPower);
		// A right-hander stands right and hooks left, toward -x, which takes negative spin.
		float spin = -side * spinRate * (forStrike ? 1 : SPARE_SPIN_SHARE);
		float[] plan = null;
		// Less spin until a line stays on the lane; with none, a straight line always does.
		for (int attempt = 0; plan == null; attempt++) {
			plan = planLine(oilPattern, ball, speed, spin, targetX, targetZ, forStrike, side);
			if (plan == null)
				spin = attempt < 2 ? spin / 2 : 0;
		}

		float error = errorScale * DIFFICULTY_ERROR[getDifficulty()];
		setPosition(plan[0] + randomError(POSITION_ERROR * error));
		setAngle(plan[1] + randomError(ANGLE_ERROR * error));
		setPower(Math.max(0, Math.min(1, preferredPower + randomError(POWER_ERROR * error))));
		plannedSpin = spin * (1 + randomError(SPIN_ERROR * error));
	}

	/**
	 * A normally distributed error, cut off at 2.5 standard deviations.
	 */
	private static float randomError(float standardDeviation) {
		float g = (float)PBAMain.random.nextGaussian();
		return Math.max(-2.5f, Math.min(2.5f, g)) * standardDeviation;
	}

	/**
	 * The x to send the ball along, and the z of the first pin it meets there: the line touching
	 * the most standing pins (through one pin or between two), preferring the front pin and the
	 * middle of the lane.
	 */
	private static float[] chooseSpareTarget(boolean[] standingPins) {
		float[] pinX = BowlingScene.PIN_X, pinZ = BowlingScene.PIN_Z;
		float reach = BowlingScene.BALL_RADIUS + BowlingScene.PIN_DIAMETER / 2;
		float frontZ = -Float.MAX_VALUE;
		for (int i = 0; i < 10; i++) {
			if (standingPins[i])
				frontZ = Math.max(frontZ, pinZ[i]);
		}
		float bestX = 0, bestZ = pinZ[0], bestScore = -1;
		for (int i = 0; i < 10; i++) {
			for (int j = i; j < 10; j++) {
				if (!standingPins[i] || !standingPins[j] || Math.abs(pinX[i] - pinX[j]) >= 2 * reach)
					continue;
				float x = (pinX[i] + pinX[j]) / 2;
				int hits = 0;
				float firstZ = -Float.MAX_VALUE;
				for (int k = 0; k < 10; k++) {
					if (standingPins[k] && Math.abs(pinX[k] - x) < reach) {
						hits++;
						firstZ = Math.max(firstZ, pinZ[k]);
					}
				}
				float score = hits + (firstZ == frontZ ? 0.5f : 0) - 0.1f * Math.abs(x);
				if (score > bestScore) {
					bestScore = score;
					bestX = x;
					bestZ = firstZ;
				}
			}
		}
		return new float[] { bestX, bestZ };
	}

	/**
	 * The best {position, angle} from which the ball reaches targetX at targetZ without leaving
	 * the lane, or null if there is none.
	 */
	private float[] planLine(OilPattern oilPattern, BowlingBall ball, float speed, float spin, float targetX, float targetZ, boolean forStrike, int side) {
		float lowest = isLeftHanded() ? LEFTMOST : RIGHTHANDED_LEFTMOST;
		float highest = isRightHanded() ? RIGHTMOST : LEFTHANDED_RIGHTMOST;
		float[] best = null;
		float bestScore = Float.MAX_VALUE;
		for (int i = 0; i < POSITION_CHOICES; i++) {
			float position = lowest + (highest - lowest) * i / (POSITION_CHOICES - 1);
			float low = -MAX_ANGLE, high = MAX_ANGLE;
			if (roll(oilPattern, ball, position, low, speed, spin, targetZ)[0] > targetX
					|| roll(oilPattern, ball, position, high, speed, spin, targetZ)[0] < targetX)
				continue;
			for (int step = 0; step < 16; step++) {
				float middle = (low + high) / 2;
				if (roll(oilPattern, ball, position, middle, speed, spin, targetZ)[0] < targetX)
					low = middle;
				else
					high = middle;
			}
			float angle = (low + high) / 2;
			float[] path = roll(oilPattern, ball, position, angle, speed, spin, targetZ);
			if (path[2] > RIGHTMOST)
				continue;
			float score;
			if (forStrike)
				score = Math.abs(-side * path[1] - IDEAL_ENTRY_ANGLE) + 0.2f * Math.abs(position - side * preferredLine);
			else
				score = Math.abs(position + 0.7f * targetX) + 0.2f * Math.abs(path[1]);
			if (score < bestScore) {
				bestScore = score;
				best = new float[] { position, angle };
			}
		}
		return best;
	}

	/**
	 * Rolls the ball as SpinController.updateSpin pushes it, from the foul line to targetZ:
	 * returns its x there, its sideways slope there (dx/distance) and the farthest it strayed
	 * from the middle.
	 */
	private static float[] roll(OilPattern oilPattern, BowlingBall ball, float x, float angle, float speed, float spin, float targetZ) {
		float velocityX = speed * (float)Math.sin(angle);
		float velocityZ = -speed * (float)Math.cos(angle);
		float z = 0, farthest = Math.abs(x);
		while (z > targetZ) {
			float friction = oilPattern.getFrictionAt(x, z) * ball.getFrictionModifier(z > -oilPattern.getLength());
			velocityX += ACCELERATION_PER_SPIN * friction * spin * STEP;
			spin *= Math.pow(ACCELERATION_PER_SPIN, STEP * friction);
			x += velocityX * STEP;
			z += velocityZ * STEP;
			farthest = Math.max(farthest, Math.abs(x));
		}
		return new float[] { x, velocityX / -velocityZ, farthest };
	}

	public int getEstimatedPinsStandingAfterOneThrow() {
		float error = errorScale * DIFFICULTY_ERROR[getDifficulty()];
		if (PBAMain.random.nextFloat() < STRIKE_CHANCE / error)
			return 0;
		return 1 + PBAMain.random.nextInt(3);
	}

	public int getEstimatedPinsStandingAfterSecondThrow(int pinsStandingAfterFirst) {
		float error = errorScale * DIFFICULTY_ERROR[getDifficulty()];
		if (pinsStandingAfterFirst == 0 || PBAMain.random.nextFloat() < SPARE_CHANCE / error)
			return 0;
		return 1 + PBAMain.random.nextInt(pinsStandingAfterFirst);
	}
}
