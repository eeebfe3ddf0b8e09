/*
 * Builds the name cell at the left of a row: a background sprite as tall as a frame, the player's
 * picture, a name label in the upper part and a relative-score label in the lower part. The
 * background goes into the sprite group, while the labels and the picture are added to the parent
 * view. The row refreshes the name and picture through updatePlayerInfo and sets the score text
 * against the leader.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;
import com.welronix.ui.node.Label;
import com.welronix.ui.node.Sprite;

/**
 * The name cell at the left of a player's score: the player's picture and name, and under the
 * name how far the player is behind (or ahead of) the leader.
 */
class ScoreCardName {
	/**
	 * NAME_WIDTH also offsets the frames in ScoreCardRow and the numbers in ScoreCardHeader, so
	 * all three stay aligned.
	 */
	static final int NAME_WIDTH, PICTURE_SIZE;
	private static final ConcreteFont NAME_FONT, RELATIVE_FONT;
	static {
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("scorecard.row", true);
		NAME_WIDTH = dict.getInt("nameWidth", 90);
		PICTURE_SIZE = dict.getInt("pictureSize", 24);
		NAME_FONT = dict.getFont("nameFont");
		RELATIVE_FONT = dict.getFont("relativeScoreFont");
	}

	private Player player;
	private View parent;
	private AtlasSprite background;
	private Sprite picture;
	/**
	 * Image name of the picture now shown, so an unchanged name keeps the existing sprite.
	 */
	private String pictureName;
	private Label name;
	private Label relativeScore;
	private float x, y;

	ScoreCardName(Player player, AtlasSpriteGroup spriteManager, View parent, float x, float y) {
		this.player = player;
		this.parent = parent;
		this.x = x;
		this.y = y;
		background = new AtlasSprite("name_background.png", spriteManager);
		background.setRect(x, y, NAME_WIDTH, ScoreCardFrame.FRAME_HEIGHT);

		// Text starts after a 4 px margin, the picture and a 2 px gap; with the default 24 px
		// picture that is x + 30.
		float textX = x + 4 + PICTURE_SIZE + 2;
		// Leaves 2 px on the right: with the defaults, 90 - 30 - 2 = 58 px for the text.
		float textWidth = NAME_WIDTH - (textX - x) - 2;
		name = makeLabel(NAME_FONT, AnchorAlignment.LEFT | AnchorAlignment.VCENTER);
		name.setRect(textX, y, textWidth, ScoreCardFrame.FRAME_HEIGHT * 0.6f);
		relativeScore = makeLabel(RELATIVE_FONT, AnchorAlignment.LEFT | AnchorAlignment.VCENTER);
		// This label starts at 55% of the height while the name covers the top 60%, so the two
		// overlap slightly.
		relativeScore.setRect(textX, y + ScoreCardFrame.FRAME_HEIGHT * 0.55f, textWidth, ScoreCardFrame.FRAME_HEIGHT * 0.45f);
		updatePlayerInfo();
	}

	private Label makeLabel(ConcreteFont font, int alignment) {
		Label label = new Label("");
		if (font != null)
			label.setFont(font);
		label.setFontColor(ScoreCardFrame.TEXT_COLOR);
		label.setAlignment(alignment);
		label.setInteractionEnabled(false);
		parent.addChild(label);
		return label;
	}

	/**
	 * Shows the player's current name and picture.
	 */
	void updatePlayerInfo() {
		String playerName = player.getName();
		name.setText(playerName != null ? playerName : "");
		String imageName = player.getPlayerImageName();
		// A null image name keeps whatever picture is already shown.
		if (imageName != null && !imageName.equals(pictureName)) {
			// The old sprite is removed before the new one is added, so the parent holds only one
			// picture.
			if (picture != null)
				parent.removeChild(picture);
			picture = new Sprite(imageName);
			picture.setInteractionEnabled(false);
			// Centred vertically: with the default 38 px row and 24 px picture, it sits (38 - 24)
			// / 2 = 7 px down.
			picture.setRect(x + 4, y + (ScoreCardFrame.FRAME_HEIGHT - PICTURE_SIZE) / 2, PICTURE_SIZE, PICTURE_SIZE);
			parent.addChild(picture);
			pictureName = imageName;
		}
	}

	/**
	 * The score against the leader, such as "-20", or "" for the leader.
	 */
	void setRelativeScoreText(String text) {
		relativeScore.setText(text);
	}

	float getWidth() {
		return NAME_WIDTH;
	}
}
