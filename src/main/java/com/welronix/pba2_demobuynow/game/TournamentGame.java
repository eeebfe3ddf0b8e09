/*
 * A Game played as one round of a Tournament, holding the round number and the tournament it
 * belongs to. Saving and loading run the base Game state first, then add the round and the
 * tournament under their own keys.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.system.saving.StateSaver;

public class TournamentGame extends Game {
	private int round;
	private Tournament tournament;
	
	/**
	 * This constructor exists to support the Savable interface.
	 */
	protected TournamentGame() {
		
	}
	
	public TournamentGame(Player player, Player computerPlayer, OilPattern oilPattern, int roundNumber, Tournament theTournament) {
		super(player, computerPlayer, oilPattern);
		
		round = roundNumber;
		tournament = theTournament;
	}
	
	public int getRoundNumber() {
		return round;
	}
	
	public Tournament getTournament() {
		return tournament;
	}
    
    public void saveState(StateSaver saver) {
        super.saveState(saver);
        saver.set("round", round);
        saver.set("tournament", tournament);
    }
    
    public void loadState(StateSaver loader) {
        super.loadState(loader);
        round = loader.getInt("round");
        // When no tournament is stored, a fresh Tournament is made, which starts at round 0 or at
        // the last round if that cheat is active.
        tournament = (Tournament)loader.getObject("tournament", new Tournament());
    }   
}
