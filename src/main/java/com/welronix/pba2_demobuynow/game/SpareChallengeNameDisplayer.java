/*
 * Shows the challenge name as a three-second pop-in message that clicking can't clear, each time
 * the game picks a new setup. The constructor shows the current name at once, since the game's
 * first choice comes before any listener can be set. It does not register itself.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.controllers.BowlingController;
import com.welronix.pba2_demobuynow.controllers.MessageQueue;

public class SpareChallengeNameDisplayer implements SpareChallengeGame.ConfigurationChangeListener {
	private MessageQueue queue;
	
	public SpareChallengeNameDisplayer(SpareChallengeGame game, BowlingController mainController) {
		queue = mainController.getMessageQueue();
		configurationChanged(game);
	}
	
	public void configurationChanged(SpareChallengeGame game) {
		MessageQueue.Message message = new MessageQueue.Message("Spare Challenge:\n"+game.getChallengeName());
		message.inAnimation = MessageQueue.Message.ANIMATION_POP;
		message.outAnimation = MessageQueue.Message.ANIMATION_POP;
		message.timeOnScreen = 3;
		message.clearableByClicking = false;
		queue.queueMessage(message);
	}
}
