/*
 * Shows a new-game menu with three buttons. Single game and spare challenge each push a GameSetup
 * screen, while the tournament button hands off to PBAMain.runTournamentSetup. For the spare
 * challenge, GameSetup receives a GameStarter callback that builds the game itself.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.SpareChallengeGame;
import com.welronix.pba2_demobuynow.game.SpareChallengeNameDisplayer;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

public class SinglePlayer extends PBAMenu {

    public SinglePlayer(MenuView view) {
        super(view, "New Game");

        super.addButton("Single Game", new Button.Listener() {
            public void buttonClicked(Button button) {
                parent.pushMenu(new GameSetup(parent, "Single Game", true, false, null, null), true);
            }
        });

        super.addButton("PBA Tournament", new Button.Listener() {
            public void buttonClicked(Button button) {
                PBAMain.instance.runTournamentSetup(true, true);
            }
        });

        super.addButton("Spare Challenge", new Button.Listener() {

            public void buttonClicked(Button button) {
                parent.pushMenu(new GameSetup(parent, "Spare Challenge", false, false, null,
                        new GameSetup.GameStarter() {

                            // Ignores the player passed in and always creates "Player 1". The game
                            // is started first, and only then is a SpareChallengeNameDisplayer
                            // attached, using the bowling controller from PBAMain.
                            public void bowl(String locationName, Player ignoreThisPlayer, OilPattern oilPattern) {
                                SpareChallengeGame game = new SpareChallengeGame(new Player("Player 1"), oilPattern);
                                PBAMain.instance.beginNewGame(game, locationName);
                                game.configurationChangeListener = new SpareChallengeNameDisplayer(game,
                                        PBAMain.instance.getBowlingController());
                            }
                        }), true);
            }
        });

        addStandardBackButton();
    }
}
