package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.Scores;
import com.welronix.system.layout.Layout;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSpriteGroup;

/**
 * One player's line of the in-game score card: the name cell and a window of VISIBLE_FRAMES
 * frames ending at the rightmost frame, which moves on as the game goes.
 */
public class ScoreCardRow extends View {
	static final int VISIBLE_FRAMES = 3;

	static int ROW_HEIGHT = ScoreCardFrame.FRAME_HEIGHT;
	static int TOTAL_WIDTH = ScoreCardName.NAME_WIDTH + VISIBLE_FRAMES * ScoreCardFrame.FRAME_WIDTH;
	/** The width when the tenth frame, which is wider, is at the right. */
	static int TOTAL_WIDTH_FRAME_10 = ScoreCardName.NAME_WIDTH + (VISIBLE_FRAMES - 1) * ScoreCardFrame.FRAME_WIDTH + ScoreCardFrame.TENTH_FRAME_WIDTH;
	static int SHADOW_OUTSET_RIGHT = Layout.getDefaultProperties().getChildDictionary("scorecard.row", true).getInt("shadowOutsetRight", 3);

	private Scores scores;
	private ScoreCardName name;
	private ScoreCardFrame[] frames = new ScoreCardFrame[VISIBLE_FRAMES];
	private int rightmostFrame = -1;

	/**
	 * The row of player p (the game's player number index) with scores s.
	 */
	public ScoreCardRow(int index, Game game, Player p, Scores s) {
		scores = s;
		tag = index;
		setInteractionEnabled(false);
		AtlasSpriteGroup spriteManager = new AtlasSpriteGroup("scorecard.atlas");
		addChild(spriteManager);
		name = new ScoreCardName(p, spriteManager, this, 0, 0);
		for (int i = 0; i < VISIBLE_FRAMES; i++)
			frames[i] = new ScoreCardFrame(this, spriteManager, p, s, game, 0, 0);
		setRightmostFrame(VISIBLE_FRAMES - 1);
	}

	/**
	 * Shows the frames up to frameZeroToNine (at least the first VISIBLE_FRAMES).
	 */
	void setRightmostFrame(int frameZeroToNine) {
		int rightmost = Math.max(VISIBLE_FRAMES - 1, Math.min(9, frameZeroToNine));
		if (rightmost == rightmostFrame)
			return;
		rightmostFrame = rightmost;
		float x = name.getWidth();
		for (int i = 0; i < VISIBLE_FRAMES; i++) {
			ScoreCardFrame frame = frames[i];
			frame.setFrameNumber(rightmost - (VISIBLE_FRAMES - 1) + i);
			frame.setPosition(x, 0);
			frame.updateAll(false);
			x += frame.getWidth();
		}
		setSize(x, ROW_HEIGHT);
	}

	/**
	 * Moves the row sideways by px (negative sticks it out to the left).
	 */
	void setIndent(int px) {
		setX(px);
	}

	/**
	 * The leader's total, against which this row shows its own.
	 */
	void setMaxScore(int maxScore) {
		int myScore = scores.getScoreThroughFrame(9);
		name.setRelativeScoreText(myScore != maxScore ? String.valueOf(myScore - maxScore) : "");
	}

	void updateScoreValues(boolean animate) {
		for (int i = 0; i < VISIBLE_FRAMES; i++)
			frames[i].updateAll(animate);
	}

	void updatePlayerInfo() {
		name.updatePlayerInfo();
	}
}
