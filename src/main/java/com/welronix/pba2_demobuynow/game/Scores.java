/*
 * Keeps ten-pin scoring for one player: pins per ball in subscores, per-frame totals with strike
 * and spare bonuses, and running totals. Each setSubscore recomputes all ten frames from scratch,
 * so the totals always match the stored balls. Other methods report whether a frame's score is
 * final and whether a ball shows as a strike, a spare or a real zero. Only the ball counts are
 * saved, and loading rebuilds the totals.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

public class Scores implements Savable {
	
	/**
	 * Unbowled balls stay 0, so the totals of later frames simply add zeros. Frame 9 has a third
	 * slot for its bonus ball.
	 */
	private int [][]subscores = {{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0,0}};
	private int []frameTotals = new int[10];
	private int []cumulativeTotals = new int[10];
	
	public void setSubscore(int frameZeroToNine, int ballZeroOneOrTwo,
			int score) {
		subscores[frameZeroToNine][ballZeroOneOrTwo] = score;
		recalculateScores(frameZeroToNine, ballZeroOneOrTwo);
	}
	
	public int getSubscore(int frameZeroToNine, int ballZeroOneOrTwo) {
		return subscores[frameZeroToNine][ballZeroOneOrTwo];
	}
	
	public int getScoreThroughFrame(int frameNumberZeroToNine) {
		return cumulativeTotals[frameNumberZeroToNine];
	}
	
	/**
	 * The arguments are ignored. For example, with frame 0 = 10 and frame 1 = 3,4, frame 0 totals
	 * 10+3+4 = 17 and frame 1 totals 7, giving running totals 17 and 24.
	 */
	private void recalculateScores(int frame, int ball) {
		//calculate frame totals
		for(int frameIndex = 0; frameIndex < 10;frameIndex++){
			if(subscores[frameIndex][0] == 10)
				frameTotals[frameIndex] = getScoreForNextBalls(2, frameIndex, 0) + 10;
			else{
				frameTotals[frameIndex] = subscores[frameIndex][0] + subscores[frameIndex][1];
				if (frameTotals[frameIndex] == 10)
					frameTotals[frameIndex] += getScoreForNextBalls(1, frameIndex, 1);
			}
		}
		
		//calculate cumulative totals
		cumulativeTotals[0] = frameTotals[0];
		for(int i = 1;i<10;i++)
			cumulativeTotals[i] = cumulativeTotals[i-1] + frameTotals[i];
	}
	
	/**
	 * Steps forward one ball at a time. A strike in frames 0–8 holds a single ball, so the walk
	 * jumps to the next frame; in frame 9 it moves through slots 1 and 2. For a spare 6,4 in frame
	 * 0, the walk moves from ball 1 to ball 0 of frame 1.
	 */
	private int getScoreForNextBalls(int ballCount, int frame, int ball){
		int total = 0;
		while(ballCount > 0){
			ballCount--;
			
			//get current ball
			if(subscores[frame][0] == 10)
				if (frame < 9){
					frame++;
					ball = 0;
				} else
					ball++;
			else{
				ball++;
				if(ball>1 && frame<9){
					ball = 0;
					frame++;
				}
			}
			
			total+= subscores[frame][ball];
		}
		return total;
	}

	/* returns whether it is possible to completely determine the score for the given
	 * frame, considering it was the given player's frame and only this frame.
	 * 
	 */
	public boolean canCompletelyDetermineScore(int frame, Player player, Game game) {
		// Frame 9, or an open frame, is final once its last ball is bowled. A strike or spare must
		// also wait for its bonus balls.
		int frameEndingBall = (frame == 9) ? 2 : 1;
		if (!game.hasBowled(player,frame,frameEndingBall))
			return false;
		else if (frame == 9 || subscores[frame][0] + subscores[frame][1] != 10)
			return true;
		else {
			// Spare or strike, scored for the frame only if the next balls have been bowled.
			int ballsForward = (subscores[frame][0] == 10) ? 2 : 1;
			int checkFrame = frame+1, checkBall = 0;
			// Follows the bonus balls the same way as getScoreForNextBalls. For a strike in frame
			// 3 followed by a strike in frame 4, the loop checks (4,0) and then (5,0).
			for (int i=0; i<ballsForward; i++) {
				if (!game.hasBowled(player, checkFrame, checkBall))
					return false;	// Next ball hasn't been bowled
				if (subscores[checkFrame][checkBall] == 10) {
					if (checkFrame == 9)
						checkBall += 1;
					else {
						checkFrame += 1;
						checkBall = 0;
					}
				} else
					checkBall += 1;
			}
			return true;
		}
	}

	/**
	 * In the tenth frame, a 10 on a later ball counts as a strike unless the ball before it was 0.
	 * In that case, 0 then 10 is a spare.
	 */
	public boolean isStrike(int frameZeroToNine, int ballZeroOrOne) {
		if (frameZeroToNine == 9)
			return subscores[frameZeroToNine][ballZeroOrOne] == 10 && (ballZeroOrOne == 0 || subscores[frameZeroToNine][ballZeroOrOne-1] != 0);
		else
			return ballZeroOrOne == 0 && subscores[frameZeroToNine][0] == 10;
	}

	/**
	 * The recursive check stops two spares in a row, and the nonzero check keeps 10,0 from
	 * counting. For 10,6,4, ball 2 is a spare because 6+4 = 10 and ball 1 was not a spare.
	 */
	public boolean isSpare(int frameZeroToNine, int ballZeroOrOne) {
		if (frameZeroToNine == 9)
			return ballZeroOrOne != 0 && !isSpare(frameZeroToNine,ballZeroOrOne-1) && subscores[frameZeroToNine][ballZeroOrOne] != 0 && subscores[frameZeroToNine][ballZeroOrOne-1] + subscores[frameZeroToNine][ballZeroOrOne] == 10;
		else
			return ballZeroOrOne == 1 && subscores[frameZeroToNine][0] + subscores[frameZeroToNine][1] == 10;
	}

	/**
	 * True when the slot gets bowled, given the earlier balls, so a 0 there is a real result. The
	 * third tenth-frame slot qualifies only after a strike or spare.
	 */
	public boolean isZeroMeaningful(int frameZeroToNine, int ballZeroOrOne) {
		if (ballZeroOrOne == 0)
			return true;
		else if (frameZeroToNine == 9)
			return ballZeroOrOne == 1 || subscores[9][0]+subscores[9][1] >= 10;
		else
			return subscores[frameZeroToNine][0] != 10;
	}

	/**
	 * Totals are not saved; loadState rebuilds them through recalculateScores.
	 */
	public void saveState(StateSaver saver) {
		for (int frame = 0;frame<10;frame++) {
			for (int ball=0;ball<2;ball++)
				saver.set("f"+frame+"b"+ball, subscores[frame][ball]);
		}
		saver.set("f9b2", subscores[9][2]);
	}

	public void loadState(StateSaver loader) {
		for (int frame = 0;frame<10;frame++) {
			for (int ball=0;ball<2;ball++)
				subscores[frame][ball] = loader.getInt("f"+frame+"b"+ball);
		}
		subscores[9][2] = loader.getInt("f9b2");
		recalculateScores(9,2);
	}

}
