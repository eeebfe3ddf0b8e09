/*
 * Lets the player review the name a score will be posted under, change it, and then post online or
 * save locally only, all through the controller. The opening text depends on whether a new high
 * score was reached. The nickname line is kept as a Label and rebuilt from
 * controller.getNickname() whenever the name changes, so it always shows the name the controller
 * will use.
 */
package com.welronix.pba2_demobuynow.menu.highscores;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.menu.TextDisplayMenu;
import com.welronix.system.Preferences;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

public class HighScoreEntry extends TextDisplayMenu {
	
	private HighScoresEntryController controller;
	private Label nicknameBody;
	
	public HighScoreEntry(MenuView parent, HighScoresEntryController controller, boolean gotAHighScore) {
		super(parent, "Congratulations!");
		
		this.controller = controller;
		
		if(gotAHighScore)
			addBody("Congratulations! You have gotten a new high score! You can change your name prior to posting your score, or choose to not post your score online and only save it locally, if you wish.");
		else
			addBody("Try posting your score online! You can change your name prior to posting your score, or choose to not post your score online and only save it locally, if you wish.");
		
		// addBody returns the created Label, which is kept so later name changes can rewrite its
		// text.
		nicknameBody = addBody("Your score will be posted under the name " + controller.getNickname() + ". (subject to availability)");
		resetNicknameBodyText();
		addBody(" ");

		addButton("Change Name", new Button.Listener() {
			public void buttonClicked(Button button) {
				DialogView.inputText(new DialogView.DialogListener() {
					public void dialogComplete(DialogView dialog) {
						// Index 1 is "OK" in the response array passed below, so Cancel, at index
						// 0, changes nothing.
						if (dialog.getResponseIndex()==1){
							HighScoreEntry.this.controller.setNickname(dialog.getResponseString());
							Preferences prefs = Preferences.getSharedPreferences();
							// The entered name becomes the stored p1name only while
							// hasConfiguredName is false, so a name already configured elsewhere
							// is not overwritten.
							if (!prefs.getBoolean("hasConfiguredName"))
								prefs.set("p1name", dialog.getResponseString());

							// Refreshes the line so it shows the name the controller now holds.
							resetNicknameBodyText();
						}
					}
				}, PBAMain.instance, "Enter a nickname to post your score: ", new String []{"Cancel", "OK"}, HighScoreEntry.this.controller.getNickname(), 15);
			}
		});

		addButton("Post Score", new Button.Listener() {
			public void buttonClicked(Button button) {
				// Posting uses the controller's current nickname, so any change made above
				// applies.
				HighScoreEntry.this.controller.doOnlinePost();
			}
		});
		
		addButton("Don't Post", new Button.Listener() {
		public void buttonClicked(Button button) {
			// Leaves the choice of local saving to the controller, with no online post.
			HighScoreEntry.this.controller.doOfflineOnlyPost();
		}
		});		
	}
	
	/**
	 * Updates the nickname line to show the controller's
	 * current nickname.
	 */
	private void resetNicknameBodyText(){
		// Uses the same wording as the constructor, so the line reads the same before and after a
		// change.
		nicknameBody.setText("Your score will be posted under the name " + controller.getNickname() + ". (subject to availability)");
	}
}
