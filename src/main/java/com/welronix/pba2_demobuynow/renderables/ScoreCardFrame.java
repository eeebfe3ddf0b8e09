package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.Scores;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;

/**
 * One frame of a player's score: a box with a small box per ball along its top, holding the ball's
 * mark (X for a strike, / for a spare, - for a miss, else the pins), and the running total below
 * once it is certain. The tenth frame is wider, with three ball boxes. The box is a sprite of the
 * score card atlas; the marks and total are labels in the parent view.
 */
class ScoreCardFrame {
	static final int FRAME_WIDTH, TENTH_FRAME_WIDTH, FRAME_HEIGHT, MARK_WIDTH, MARK_HEIGHT;
	static final ConcreteFont MARK_FONT, TOTAL_FONT;
	static final RGBAColor TEXT_COLOR;
	private static final float FADE_TIME = 0.3f;
	static {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("scorecard.row", true);
		FRAME_WIDTH = dict.getInt("frameWidth", 40);
		TENTH_FRAME_WIDTH = dict.getInt("tenthFrameWidth", 58);
		FRAME_HEIGHT = dict.getInt("rowHeight", 38);
		MARK_WIDTH = dict.getInt("markWidth", 18);
		MARK_HEIGHT = dict.getInt("markHeight", 17);
		MARK_FONT = dict.getFont("markFont");
		TOTAL_FONT = dict.getFont("totalFont");
		TEXT_COLOR = dict.getColor("fontColor", RGBAColor.getBlackColor());
	}

	private Player player;
	private Scores scores;
	private Game game;
	private AtlasSprite box;
	private Label[] marks = new Label[3];
	private Label total;
	private int frame;
	private float x, y;

	ScoreCardFrame(View parent, AtlasSpriteGroup spriteManager, Player player, Scores scores, Game game, float x, float y) {
		this.player = player;
		this.scores = scores;
		this.game = game;
		this.x = x;
		this.y = y;
		box = new AtlasSprite("frame.png", spriteManager);
		for (int i = 0; i < marks.length; i++) {
			marks[i] = makeLabel(parent, MARK_FONT);
			marks[i].setSize(MARK_WIDTH, MARK_HEIGHT);
		}
		total = makeLabel(parent, TOTAL_FONT);
		total.setSize(FRAME_WIDTH, FRAME_HEIGHT - MARK_HEIGHT);
		layout();
	}

	private static Label makeLabel(View parent, ConcreteFont font) {
		Label label = new Label("");
		if (font != null)
			label.setFont(font);
		label.setFontColor(TEXT_COLOR);
		label.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
		label.setInteractionEnabled(false);
		parent.addChild(label);
		return label;
	}

	/**
	 * Which frame (0 to 9) this box shows; the tenth is wider.
	 */
	void setFrameNumber(int frameZeroToNine) {
		if (frame != frameZeroToNine) {
			boolean wasTenth = frame == 9;
			frame = frameZeroToNine;
			if (wasTenth != (frame == 9))
				box.setImage(frame == 9 ? "frame10.png" : "frame.png");
			layout();
		}
	}

	void setPosition(float newX, float newY) {
		x = newX;
		y = newY;
		layout();
	}

	private void layout() {
		float width = getWidth();
		box.setRect(x, y, width, FRAME_HEIGHT);
		int ballCount = frame == 9 ? 3 : 2;
		for (int i = 0; i < marks.length; i++) {
			marks[i].visible = i < ballCount;
			marks[i].setPosition(x + width - (ballCount - i) * MARK_WIDTH, y);
		}
		total.setWidth(width);
		total.setPosition(x, y + MARK_HEIGHT);
	}

	/**
	 * Refreshes the marks and the total from the scores; with animate, what changed fades in.
	 */
	void updateAll(boolean animate) {
		int ballCount = frame == 9 ? 3 : 2;
		for (int ball = 0; ball < ballCount; ball++)
			setText(marks[ball], getMark(ball), animate);
		String totalText = "";
		if (scores.canCompletelyDetermineScore(frame, player, game))
			totalText = String.valueOf(scores.getScoreThroughFrame(frame));
		setText(total, totalText, animate);
	}

	private static void setText(Label label, String text, boolean animate) {
		if (text.equals(label.getText()))
			return;
		label.setText(text);
		if (animate && text.length() > 0) {
			label.setOpacity(0);
			label.addAction(new FadeToAction(FADE_TIME, label, 1));
		}
	}

	/**
	 * The mark for a ball of this frame, "" for a ball not bowled or skipped.
	 */
	private String getMark(int ball) {
		if (!game.hasBowled(player, frame, ball))
			return "";
		int pins = scores.getSubscore(frame, ball);
		if (frame == 9) {
			if (ball == 2 && scores.getSubscore(9, 0) + scores.getSubscore(9, 1) < 10)
				return "";
			if (scores.isStrike(9, ball))
				return "X";
			if (ball > 0 && scores.isSpare(9, ball))
				return "/";
		} else {
			if (ball == 1 && scores.isStrike(frame, 0))
				return "";
			if (ball == 0 && scores.isStrike(frame, 0))
				return "X";
			if (ball == 1 && scores.isSpare(frame, 1))
				return "/";
		}
		if (pins == 0)
			return scores.isZeroMeaningful(frame, ball) ? "-" : "";
		return String.valueOf(pins);
	}

	float getWidth() {
		return frame == 9 ? TENTH_FRAME_WIDTH : FRAME_WIDTH;
	}

	float getHeight() {
		return FRAME_HEIGHT;
	}
}
