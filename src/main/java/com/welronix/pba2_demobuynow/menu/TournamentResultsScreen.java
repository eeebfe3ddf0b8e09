/*
 * Summary page shown after a tournament. The title and heading depend on whether the player won,
 * followed by games, score and winnings, and a Done button pops the screen.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;

import java.text.NumberFormat;

public class TournamentResultsScreen extends TextDisplayMenu {

    public TournamentResultsScreen(MenuView view, boolean playerWon, int tournamentGames, int totalScore,
            long totalWinnings) {
        super(view, playerWon ? "Tournament Over" : "Tournament Lost");

        if (playerWon) {
            // A one-space heading acts as a blank line, and because headings add no spacing it
            // contributes only its own height.
            addHeading(" ");
            addHeading("Congratulations!");
            addBody("You have won!");
        } else {
            addHeading(" ");
            addHeading("You lost.");
        }

        addBody("Tournament games: " + tournamentGames);
        addBody("Total score: " + totalScore);

        // NumberFormat follows the default locale, so 1234567 shows as 1,234,567 in an English
        // locale.
        addBody("Winnings: $" + NumberFormat.getInstance().format(totalWinnings));
        addBody(" ");

        addButton("Done", new Button.Listener() {
            public void buttonClicked(Button button) {
                parent.popMenu(true);
            }
        });
    }
}
