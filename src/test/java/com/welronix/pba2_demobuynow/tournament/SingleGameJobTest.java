package com.welronix.pba2_demobuynow.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.CheatCodeMonitor;
import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.scenes.GameFinalScoreCardScene;
import com.welronix.stubs.device.Device;
import com.welronix.ui.Director;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SingleGameJobTest {
	/**
	 * Single Game (begun on its last frame): alone, one row is played to its end; against Player 2
	 * the two humans take turns, the second after the first's frame.
	 */
	@Test
	public void singleGamesAloneAndAgainstPlayer2() throws Exception {
		PBAMain.demo = false;
		Device device = new Device(null);
		device.start();
		try {
			CheatCodeMonitor.startOnLastFrameCheatActive = true;
			device.tapText("Sound Off");
			Game alone = startSingleGame(device, false);
			assertEquals(1, alone.getPlayerCount());
			assertEquals("[0]", bowl(device, alone, null).toString());
			assertTrue(alone.isGameOver());
			for (int i = 0; i < 60 && !(Director.getCurrentScene() instanceof GameFinalScoreCardScene); i++)
				device.run(0.1f);
			TournamentJobTest.waitFor(device, "Tap to continue", 3);
			device.tapText("Tap to continue");
			TournamentJobTest.waitFor(device, "New Game", 5);

			Game two = startSingleGame(device, true);
			assertEquals(2, two.getPlayerCount());
			assertTrue(two.getPlayer(1).isHuman());
			assertEquals("[0, 1]", bowl(device, two, two.getPlayer(1)).toString());
			assertTrue(two.hasBowled(two.getPlayer(0), 9, 1));
		} finally {
			device.close();
		}
	}

	private static Game startSingleGame(Device device, boolean againstPlayer2) {
		device.tapText("New Game");
		device.tapText("Single Game");
		if (againstPlayer2)
			device.tapText("Opponent: None");
		assertNotNull(device.screen(), device.find(againstPlayer2 ? "Opponent: Player 2" : "Opponent: None"));
		TournamentJobTest.tapBowlButton(device);
		device.run(1);
		return PBAMain.instance.getBowlingController().getGame();
	}

	/**
	 * Bowls each human's balls with a slide up the screen until the game is over, or until the
	 * given player has bowled a ball.
	 * @return the players whose turn it was, in order, each turn once
	 */
	private static List<Integer> bowl(Device device, Game game, Player until) {
		List<Integer> turns = new ArrayList<Integer>();
		int width = Director.screenSize.width, height = Director.screenSize.height;
		for (int i = 0; i < 300 && !game.isGameOver() && !(until != null && game.hasBowled(until, 9, 0)); i++) {
			if (device.find("Select") != null) {
				device.tapText("Select");
			} else {
				int player = game.getCurrentPlayer() == game.getPlayer(0) ? 0 : 1;
				if (turns.isEmpty() || turns.get(turns.size() - 1) != player)
					turns.add(player);
				device.drag(width / 2, height * 0.85f, width / 2, height * 0.3f);
			}
			device.run(0.2f);
		}
		return turns;
	}
}
