/*
 * Shows one-time tutorial hints by reacting to the BowlingController's phase callbacks and
 * queueing Messages on the controller's MessageQueue. Each hint is guarded by a "tutorial:"
 * preference flag set when it is shown, so it appears once across runs until resetTutorial clears
 * the flags at construction. The flick hint is kept in a field so physicsBegan can withdraw it
 * from the queue once the ball is moving.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controllers.BowlingController;
import com.welronix.pba2_demobuynow.controllers.MessageQueue;
import com.welronix.pba2_demobuynow.controllers.MessageQueue.Message;
import com.welronix.pba2_demobuynow.util.Accelerometer;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.Sprite;

public class Tutorial extends BowlingController.ControlChangeAdapter {
	private BowlingController controller;
	private MessageQueue queue;
	private Message flickMessage;
	/**
	 * Shared preferences hold the shown-flags, so they persist beyond this object.
	 */
	private Preferences prefs = Preferences.getSharedPreferences();

	public Tutorial(BowlingController mainController) {
		controller = mainController;
		queue = controller.getMessageQueue();
		
		// The flags are removed before any check below, so a reset takes effect in this same
		// constructor; resetTutorial is then turned off so it happens only once.
		if (prefs.getBoolean("resetTutorial")) {
			prefs.remove("tutorial:welcomeDisplayed");
			prefs.remove("tutorial:controlOptionsDisplayed");
			prefs.remove("tutorial:firstPositionDisplayed");
			prefs.remove("tutorial:secondPositionDisplayed");
			prefs.remove("tutorial:aimBeganDisplayed");
			prefs.remove("tutorial:powerBeganDisplayed");
			prefs.remove("tutorial:positionBegan3StepDisplayed");
			prefs.remove("tutorial:positionBeganFlickDisplayed");
			prefs.remove("tutorial:physicsBeganDisplayed");
			prefs.remove("tutorial:secondPhysicsBeganDisplayed");
			prefs.remove("tutorial:ballEndedDisplayed");
			
			prefs.set("resetTutorial", false);
		}
		
		if (!prefs.getBoolean("tutorial:welcomeDisplayed")) {
			Message welcome;
			// The welcome text depends on the demo build flag, and so does the count of specials
			// named in the third message, 6 or 17.
			if (!PBAMain.demo) {
				welcome = new Message("Welcome to PBA bowling!", 3);
			}else {
				welcome = new Message("Welcome to PBA Bowling Spare Challenge!", 3);
			}
			welcome.clearableByClicking = true;
			queue.queueMessage(welcome);
			
			Message tutorial = new Message("Bowling Balls:\nYou can choose a different ball each time you bowl. " +
					"Balls have different weights and patterns. Some balls even have special properties that " +
					"make them faster or spin better.");
			queue.queueMessage(tutorial);
			
			tutorial = new Message("New properties and patterns can be unlocked by playing. Try to unlock all "+(PBAMain.demo?6:17)+" specials!\n" +
					"You can customize your collection of bowling balls from the main menu.");
			queue.queueMessage(tutorial);
			
			prefs.set("tutorial:welcomeDisplayed", true);
		}
		
	}
	
	@Override
	public void gameBegan(BowlingController controller) {
		// The control options hint needs both a touch screen and an unset flag; on other screens
		// the flag stays unset.
		if (Director.isTouchScreen() && !prefs.getBoolean("tutorial:controlOptionsDisplayed")) {
			Message options = new Message("There are multiple ways of throwing the ball. " +
					"You can choose the method of control you want to use " +
					"by selecting the \"Settings\" option on the main menu.");
			queue.queueMessage(options);
			prefs.set("tutorial:controlOptionsDisplayed", true);
		}
	}
	
	public void positionBegan(BowlingController controller) {
		// The two hints are exclusive per call: the swipe hint shows first, and the oil pattern
		// hint shows on a later call only.
		if (!prefs.getBoolean("tutorial:firstPositionDisplayed")) {
			Message setPosition = new Message("Swipe up with finger to throw.");
			setPosition.imageName = "tutorial_swipe.png";
			queue.queueMessage(setPosition);
			prefs.set("tutorial:firstPositionDisplayed", true);
		} else if (!prefs.getBoolean("tutorial:secondPositionDisplayed")) {
			Message pattern = new Message("Spin affects the ball differently " +
					"on different lanes. You can toggle the visibility of the " +
					"lane oil pattern in the in-game menu.");
			queue.queueMessage(pattern);
			prefs.set("tutorial:secondPositionDisplayed", true);
		}
		
		// The flick flag is set only when controlMethod is 1, so this check repeats on every call
		// until then. The three-step hint is shown the same way once controlMethod is 2.
		if (!prefs.getBoolean("tutorial:positionBeganFlickDisplayed")) {
			if (prefs.getInt("controlMethod") == 1) {
				flickMessage = new Message("You can also throw the ball using a quick flick. Tilt left or right prior to flicking to aim.");
				flickMessage.imageName = "tutorial_flick.png";
				prefs.set("tutorial:positionBeganFlickDisplayed", true);
				// The flag is set before queueing, and the message is kept so physicsBegan can
				// remove it if still pending.
				queue.queueMessage(flickMessage);
			}
		}
		if (!prefs.getBoolean("tutorial:positionBegan3StepDisplayed")
				&& prefs.getInt("controlMethod") == 2) {
			
			Message alignment = new Message("You can select your position, " +
					"aim, and set your power in three steps. Touch the screen " +
					"to position the ball to the left or right. Tap when you " +
					"are ready to bowl.");
			queue.queueMessage(alignment);
			prefs.set("tutorial:positionBegan3StepDisplayed", true);
		}
	}
	
	public void aimBegan(BowlingController controller) {
		if (!prefs.getBoolean("tutorial:aimBeganDisplayed")) {
			Message aim = new Message("Set your aim by tapping when the arrow " +
					"points where you want to throw.");
			queue.queueMessage(aim);
			prefs.set("tutorial:aimBeganDisplayed", true);
		}
	}
	
	public void powerBegan(BowlingController controller) {
		if (!prefs.getBoolean("tutorial:powerBeganDisplayed")) {
			Message power = new Message("Throw the ball faster by tapping " +
					"when the ball is higher up.");
			queue.queueMessage(power);
			prefs.set("tutorial:powerBeganDisplayed", true);
		}
	}
	
	public void physicsBegan(BowlingController controller) {
		// Removing the flick hint once the ball is in play keeps a stale throwing hint from
		// showing after the throw.
		if (flickMessage != null) {
			queue.removeMessage(flickMessage);
			flickMessage = null;
		}
		
		if (!prefs.getBoolean("tutorial:physicsBeganDisplayed")) {
			Message addSpin;
			// Without an accelerometer the spin hint tells the player to scroll instead, and shows
			// no tilt image.
			if (Accelerometer.isSupported()) {
				addSpin = new Message("Tilt to add spin!", 2.5f);
				addSpin.imageName = "tutorial_tilt.png";
			} else {
				addSpin = new Message("Scroll left or right to add spin!", 2.5f);
			}
			addSpin.outAnimationTime = 0.35f;
			queue.queueMessage(addSpin);
			prefs.set("tutorial:physicsBeganDisplayed", true);
		} else if (!prefs.getBoolean("tutorial:secondPhysicsBeganDisplayed")) {
			if (PBAMain.isXperiaPlay()) {
				Message addSpin = new Message("You can also add spin using the shoulder buttons", 2.5f);
				addSpin.outAnimationTime = 0.35f;
				queue.queueMessage(addSpin);
				
				final Sprite tutorialImage = new Sprite("addspin_shoulder.png");
				// The image is centred horizontally at the top of the screen and starts fully
				// transparent, with a fade-in already queued.
				tutorialImage.setPosition((int)(Director.getDirector().getScreenWidth() - tutorialImage.getWidth()) / 2, 0);
				tutorialImage.addAction(new FadeToAction(0.35f, tutorialImage, 1));
				tutorialImage.setOpacity(0);
				controller.getScene().addChild(tutorialImage);
				// When the message is cleared the image fades out and then removes itself from the
				// scene, so it does not outlive its message.
				addSpin.addClearedListener(new Message.MessageClearedListener() {
					
					public void messageCleared(Message theMessage) {
						tutorialImage.addAction(new SequenceAction(
								new FadeToAction(0.35f, tutorialImage, 0),
								new CallFunctionAction(new Runnable() { public void run() { tutorialImage.removeFromParent(); }})));
					}
				});
			}
			prefs.set("tutorial:secondPhysicsBeganDisplayed", true);
		}
	}
	
	public void ballEnded(BowlingController controller, int pinsStanding) {
		if (!prefs.getBoolean("tutorial:ballEndedDisplayed")) {
			if (pinsStanding == 10 || pinsStanding == 0) {
				Message result = new Message();
				result.timeOnScreen = 3;
				result.clearableByClicking = true;
				result.inAnimation = result.outAnimation = Message.ANIMATION_POP;
				if (pinsStanding == 0) {
					result.message = "Nice! Way to go!";
				} else if (pinsStanding == 10) {
					result.message = "Well, you'll get the hang of it eventually...";
				}
				queue.queueMessage(result);
			}
			prefs.set("tutorial:ballEndedDisplayed", true);
		}
	}
	
}
