/*
 * Checks the game model without driving the user interface: scoring, turn order, saving and
 * loading a game, reloading the ball collection, where the pros aim, and the last-frame cheat.
 * Balls are fed through updateGameForPinsStanding as the number of pins left standing, not the
 * number knocked down. The Robolectric application is created at most once, because preferences
 * and the ball store need it.
 */
package com.welronix.pba2_demobuynow.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.controllers.SpinController;
import com.welronix.pba2_demobuynow.physics.Sphere;
import com.welronix.pba2_demobuynow.players.ParkerBohnIII;
import com.welronix.pba2_demobuynow.players.WesMalott;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.HostActivity;
import com.welronix.system.Preferences;
import com.welronix.system.saving.StateSaver;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameModelTest {
	@Before
	public void startApplication() {
		// Preferences and the ball store need a running application, and only one may exist.
		if (ConcreteApplication.getConcreteApplication() == null)
			Robolectric.buildActivity(HostActivity.class).create();
	}

	/**
	 * Each value is the pin count standing after one ball, so 0 on a first ball is a strike.
	 * Returns the game so calls can be chained.
	 */
	private static Game bowl(Game game, int... pinsStanding) {
		for (int pins : pinsStanding)
			game.updateGameForPinsStanding(pins);
		return game;
	}

	private static int total(Game game) {
		// Frame index 9 is the tenth frame, so this is the total for the whole game.
		return game.getScoresForPlayer(game.getPlayer(0)).getScoreThroughFrame(9);
	}

	private static Game newGame() {
		return new Game(new Player("Player 1"), new OilPattern("shark"));
	}

	@Test
	public void scoresPerfectSpareAndOpenGamesAndGivesTenthFrameThirdBallOnlyForAMark() {
		// Ten zeros are ten strikes. After the tenth strike the rack is not saved for the next
		// ball.
		Game perfect = bowl(newGame(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertFalse(perfect.getShouldSavePinsForNextBall());
		bowl(perfect, 0);
		// A strike in the tenth frame earns bonus balls: after one more strike the ball index
		// reaches 2.
		assertEquals(2, perfect.getBall());
		bowl(perfect, 0);
		// Twelve strikes give 300.
		assertEquals(300, total(perfect));
		assertTrue(perfect.isGameOver());
		assertEquals(9, perfect.getFrame());

		Game spares = newGame();
		// Each frame leaves 5 standing and then 0, which is a spare.
		for (int frame = 0; frame < 10; frame++)
			bowl(spares, 5, 0);
		assertFalse(spares.isGameOver());
		// Each spare scores 10 plus the next 5 knocked down, so ten spares give 10 × 15 = 150.
		bowl(spares, 5);
		assertEquals(150, total(spares));
		assertTrue(spares.isGameOver());

		// 7 standing means 3 knocked down. The second ball leaves 3, so 4 more fall, for an open
		// frame of 7.
		Game open = bowl(newGame(), 7);
		assertTrue(open.getShouldSavePinsForNextBall());
		bowl(open, 3);
		for (int frame = 1; frame < 10; frame++)
			bowl(open, 7, 3);
		// Ten open frames of 7 give 70. No third ball is given, and the ball index returns to 0.
		assertTrue(open.isGameOver());
		assertEquals(0, open.getBall());
		assertEquals(70, total(open));
		Scores scores = open.getScoresForPlayer(open.getPlayer(0));
		assertTrue(scores.canCompletelyDetermineScore(9, open.getPlayer(0), open));
	}

	@Test
	public void twoPlayersTakeTurnsAFrameAtATime() {
		Player first = new Player("Player 1");
		Player second = new WesMalott();
		Game game = new Game(first, second, new OilPattern("viper"));
		// The first player leaves 6 and then 2, knocking down 4 + 4 = 8. Only then does the turn
		// pass.
		bowl(game, 6);
		assertSame(first, game.getCurrentPlayer());
		bowl(game, 2);
		assertSame(second, game.getCurrentPlayer());
		assertEquals(0, game.getFrame());
		// The second player's strike ends that frame and moves play to frame 1.
		bowl(game, 0);
		assertSame(first, game.getCurrentPlayer());
		assertEquals(1, game.getFrame());
		// the strike's skipped second ball counts as bowled, so its frame can be scored
		assertTrue(game.hasBowled(second, 0, 1));
		assertFalse(game.hasBowled(second, 1, 0));
		// Frame 0 of the first player scores 8 with no bonus.
		assertEquals(8, game.getScoresForPlayer(first).getScoreThroughFrame(0));
	}

	@Test
	public void savedSpareChallengeLoadsBackWithItsFrameAndLeave() {
		SpareChallengeGame game = new SpareChallengeGame(new Player("Player 1"), new OilPattern("scorpion"));
		game.getPlayer(0).setHand(Player.LEFT_HANDED);
		// cleared at once, missed twice, cleared with the second ball, cleared at once
		for (int pinsStanding : new int[] { 0, 3, 3, 3, 0, 0 })
			game.updateGameForPinsStanding(pinsStanding);
		// The six balls cover frames 0 to 3, so play is in frame 4.
		assertEquals(4, game.getFrame());

		// A round trip through the bytes of StateSaver. The test expects GAME_CREATOR to rebuild
		// the SpareChallengeGame subclass.
		byte[] saved = StateSaver.encodeDataWithRootObject(game).toByteArray();
		Game loaded = (Game)StateSaver.decodeObjectWithData(saved, Game.GAME_CREATOR);

		assertTrue(loaded instanceof SpareChallengeGame);
		assertEquals(4, loaded.getFrame());
		assertEquals(game.getChallengeName(), ((SpareChallengeGame)loaded).getChallengeName());
		for (int pin = 0; pin < 10; pin++)
			assertEquals(game.shouldResetPin(pin), loaded.shouldResetPin(pin));
		Scores before = game.getScoresForPlayer(game.getPlayer(0));
		Scores after = loaded.getScoresForPlayer(loaded.getPlayer(0));
		assertEquals(before.getScoreThroughFrame(3), after.getScoreThroughFrame(3));
		// The ball-1 spare flags follow the sequence above: frames 0 and 2 are true, frame 1 is
		// false.
		assertTrue(after.isSpare(0, 1) && !after.isSpare(1, 1) && after.isSpare(2, 1));
		assertEquals("scorpion", loaded.getOilPattern().getName());
		assertEquals(Player.LEFT_HANDED, loaded.getPlayer(0).getHand());
	}

	@Test
	public void ballCollectionWithANewSpecialSurvivesARestart() throws Exception {
		// A shallow copy, so that adding to it does not change the live vector.
		Vector balls = (Vector)BowlingBall.getBalls(false).clone();
		BowlingBall hyper = BowlingBall.createSpecialBall("BowlingBall:Hyper");
		hyper.setName("Fast Ball");
		hyper.setTextureName("texture_pink");
		hyper.setMass(7.2574778f);
		balls.addElement(hyper);
		BowlingBall.setBalls(balls);

		// Clears the private static ball cache by reflection, so that the next getBalls call must
		// build the collection again instead of returning the cached one.
		Field live = BowlingBall.class.getDeclaredField("balls");
		live.setAccessible(true);
		live.set(null, null);

		Vector loaded = BowlingBall.getBalls(false);
		assertEquals(balls.size(), loaded.size());
		BowlingBall last = (BowlingBall)loaded.lastElement();
		// assertSame checks that the very same type-name string object comes back.
		assertSame("BowlingBall:Hyper", last.getSpecialTypeName());
		assertEquals("Fast Ball", last.getName());
		assertEquals(7.2574778f, last.getMass(), 1e-6f);
		assertFalse(BowlingBall.getBalls(true).contains(last));
	}

	@Test
	public void prosPlanThrowsThatRollIntoThePins() {
		// Difficulty is set in preferences before any pro prepares a throw.
		Preferences.getSharedPreferences().set("difficulty", 2);
		// fullRack has every pin standing. tenPin has only index 9 standing.
		boolean[] fullRack = new boolean[10];
		Arrays.fill(fullRack, true);
		boolean[] tenPin = new boolean[10];
		tenPin[9] = true;

		// within a ball and pin radius (0.168 m) of the pocket, or of the 10 pin: the ball hits it
		assertEquals(0.068f, rollPlannedBall(new WesMalott(), fullRack, "cheetah"), 0.168f);
		assertEquals(-0.068f, rollPlannedBall(new ParkerBohnIII(), fullRack, "shark"), 0.168f);
		assertEquals(0.4572f, rollPlannedBall(new WesMalott(), tenPin, "chameleon"), 0.168f);
	}

	/**
	 * Where the pro's ball crosses the first row of its pins, rolled with SpinController's hook.
	 */
	private static float rollPlannedBall(Player pro, boolean[] standing, String pattern) {
		OilPattern oil = new OilPattern(pattern);
		// The Game is built but not kept. The pro is then prepared on the same oil.
		new Game(new Player("Player 1"), pro, oil);
		pro.prepareToBowlAtPins(standing, oil);
		// A planned pro throw allows no spin to be added afterwards.
		assertFalse(pro.canAddSpin());

		Sphere ball = new Sphere(BowlingScene.BALL_RADIUS);
		ball.launch(pro.getPosition(), pro.getAngle(), pro.getBowlingBall().getThrowSpeed(pro.getPower()));
		SpinController spin = new SpinController(null, ball, oil);
		spin.setBall(pro.getBowlingBall());
		spin.setSpin(pro.getInitialSpin());
		// Uses the z of pin 0 when it stands, otherwise pin 9. For tenPin the target is therefore
		// PIN_Z[9].
		float rowZ = BowlingScene.PIN_Z[standing[0] ? 0 : 9];
		float dt = 0.005f;
		// Steps of 0.005 s: SpinController updates the spin, then x and z advance by velocity
		// times dt. The loop stops once z is no longer beyond the row, and every step must stay
		// inside the lane.
		while (ball.currentState.position.z > rowZ) {
			spin.updateSpin(dt);
			ball.currentState.position.x += ball.currentState.velocity.x * dt;
			ball.currentState.position.z += ball.currentState.velocity.z * dt;
			assertTrue(Math.abs(ball.currentState.position.x) < BowlingScene.LANE_WIDTH / 2);
		}
		return ball.currentState.position.x;
	}

	@Test
	public void lastFrameCheatStartsGamesAtFrameNineAndKeepsCheatingMarked() {
		CheatCodeMonitor.startOnLastFrameCheatActive = true;
		try {
			// With the cheat on, a new game starts at frame index 9.
			assertEquals(9, newGame().getFrame());
			CheatCodeMonitor.cheatCodesHaveBeenUsed = false;
			// The flag is cleared first, so only the update can set it back to true.
			CheatCodeMonitor.updateCheatCodesHaveBeenUsed();
			assertTrue(CheatCodeMonitor.cheatCodesHaveBeenUsed);
		} finally {
			// Turned off in a finally block, so that later tests start at frame 0 even if an
			// assertion here fails.
			CheatCodeMonitor.startOnLastFrameCheatActive = false;
		}
		CheatCodeMonitor.cheatCodesHaveBeenUsed = false;
		CheatCodeMonitor.updateCheatCodesHaveBeenUsed();
		// With the cheat off, the update leaves the cleared flag false.
		assertFalse(CheatCodeMonitor.cheatCodesHaveBeenUsed);
	}
}
