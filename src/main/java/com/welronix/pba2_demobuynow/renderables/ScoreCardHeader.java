/*
 * Draws the strip of frame numbers above the score rows, with one background sprite and one
 * centred label per visible frame. The window of frames ends at the rightmost frame and starts
 * after the indent plus the name cell's width. It only lines up with the rows if it is given the
 * same rightmost frame and indent as they are. Each setter stores its value and then lays out
 * every cell again.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;

/**
 * The frame numbers over the score card's rows, lined up with the frames the rows show.
 */
class ScoreCardHeader {
	private static final int HEADER_HEIGHT;
	private static final ConcreteFont FONT;
	static {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("scorecard.row", true);
		HEADER_HEIGHT = dict.getInt("headerHeight", 14);
		FONT = dict.getFont("headerFont");
	}

	private AtlasSprite[] strips = new AtlasSprite[ScoreCardRow.VISIBLE_FRAMES];
	private Label[] numbers = new Label[ScoreCardRow.VISIBLE_FRAMES];
	/**
	 * Starts on frames 0 to 2, as a new ScoreCardRow does.
	 */
	private int rightmostFrame = ScoreCardRow.VISIBLE_FRAMES - 1;
	private int indent;

	/**
	 * Its sprites go into group and its labels into card.
	 */
	ScoreCardHeader(AtlasSpriteGroup group, View card) {
		for (int i = 0; i < numbers.length; i++) {
			strips[i] = new AtlasSprite("header_background.png", group);
			numbers[i] = new Label("");
			if (FONT != null)
				numbers[i].setFont(FONT);
			numbers[i].setFontColor(ScoreCardFrame.TEXT_COLOR);
			numbers[i].setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
			numbers[i].setInteractionEnabled(false);
			card.addChild(numbers[i]);
		}
		layout();
	}

	void setRightmostFrame(int frameZeroToNine) {
		// Clamped the same way the rows clamp: 1 becomes 2 and 12 becomes 9, so the window never
		// starts before frame 0 or runs past frame 9.
		rightmostFrame = Math.max(ScoreCardRow.VISIBLE_FRAMES - 1, Math.min(9, frameZeroToNine));
		layout();
	}

	/**
	 * Follows the indent of the first row.
	 */
	void setIndent(int px) {
		indent = px;
		layout();
	}

	private void layout() {
		// Skips the name cell so that each number sits over its own frame box.
		float x = indent + ScoreCardName.NAME_WIDTH;
		for (int i = 0; i < numbers.length; i++) {
			// With rightmost frame 9 and three cells, the cells hold frames 7, 8 and 9 and show
			// the numbers 8, 9 and 10.
			int frame = rightmostFrame - (numbers.length - 1) + i;
			// The widths must match ScoreCardFrame.getWidth, or the numbers drift away from the
			// boxes after the tenth frame.
			float width = frame == 9 ? ScoreCardFrame.TENTH_FRAME_WIDTH : ScoreCardFrame.FRAME_WIDTH;
			// Spans y from -HEADER_HEIGHT to 0, so the strip sits just before y = 0, where the
			// rows begin.
			strips[i].setRect(x, -HEADER_HEIGHT, width, HEADER_HEIGHT);
			numbers[i].setRect(x, -HEADER_HEIGHT, width, HEADER_HEIGHT);
			numbers[i].setText(String.valueOf(frame + 1));
			x += width;
		}
	}
}
