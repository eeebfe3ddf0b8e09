package com.welronix.pba2_demobuynow.players;

import com.welronix.pba2_demobuynow.game.Player;

/**
 * A second person playing on the same device.
 */
public class Player2 extends Player {
	public Player2() {
		super("Player 2");
	}

	public String getPlayerImageName() {
		return "p2.png";
	}
}
