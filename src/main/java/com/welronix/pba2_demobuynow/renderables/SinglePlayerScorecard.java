/*
 * Builds a one-player bowling scorecard as a two-row view: a name cell and four frame cells on
 * top, the other six frames below, and a drop shadow made of stretched atlas sprites around both
 * rows. Every sprite shares one atlas group, added as the first child. The name and frames must be
 * placed before the shadow, because the shadow widths come from getWidth, which reads the name and
 * the first frame. setMaxScore later labels the name cell with this player's score relative to a
 * given maximum.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.pba2_demobuynow.game.Game;
import com.welronix.pba2_demobuynow.game.Player;
import com.welronix.pba2_demobuynow.game.Scores;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.View;
import com.welronix.ui.node.AtlasSprite;
import com.welronix.ui.node.AtlasSpriteGroup;

public class SinglePlayerScorecard extends View
{
	private static final int FRAMES_ON_FIRST_LINE = 4;
	
	// Shadow insets and offset, overridable from the layout.
	public static int SHADOW_OUTSET_LEFT = 3;
	public static int SHADOW_OUTSET_RIGHT = 3;
	private static int SHADOW_OFFSET_Y = 3;
	
	/**
	 * Replaces the shadow defaults with values from the scorecard.row layout entry; each falls
	 * back to 3 when its key is absent.
	 */
	static
	{
		LayoutDictionary dict = Layout.getDefaultProperties().getChildDictionary("scorecard.row", true);
		SHADOW_OUTSET_LEFT = dict.getInt("shadowOutsetLeft", 3);
		SHADOW_OUTSET_RIGHT = dict.getInt("shadowOutsetRight", 3);
		SHADOW_OFFSET_Y = dict.getInt("shadowOffsetY", 3);
	}
	private ScoreCardName name;
	private ScoreCardFrame []frames = new ScoreCardFrame[10];
	private AtlasSprite shadowLeft;
	private AtlasSprite []shadowCenter = new AtlasSprite[2];
	private AtlasSprite shadowRightTop;
	private AtlasSprite shadowRightCenter;
	private AtlasSprite shadowRightBottom;
	
	private Player player;
	private Scores scores;

	public SinglePlayerScorecard(Game game, Player player, Scores scores)
	{
		AtlasSpriteGroup spriteManager = new AtlasSpriteGroup("scorecard.atlas");
		addChild(spriteManager);

		this.player = player;
		this.scores = scores;
		shadowLeft = new AtlasSprite("endgame_leftshadow.png", spriteManager);
		shadowCenter[0] = new AtlasSprite("shadow_center.png", 1, spriteManager);
		shadowCenter[1] = new AtlasSprite("shadow_center.png", 1, spriteManager);
		shadowRightTop = new AtlasSprite("shadow_right_top.png", spriteManager);
		shadowRightCenter = new AtlasSprite("shadow_right_center.png", 1, spriteManager);
		shadowRightBottom = new AtlasSprite("shadow_right_bottom.png", spriteManager);
		
		float x = 0;
		
		name = new ScoreCardName(player, spriteManager, this, x, 0);
		
		x += name.getWidth();
		
		for(int i = 0; i < FRAMES_ON_FIRST_LINE; i++)
		{
			frames[i] = new ScoreCardFrame(this, spriteManager, this.player, this.scores, game, x, 0);
			frames[i].setFrameNumber(i);
			frames[i].updateAll(true);
			x += frames[i].getWidth();
		}

		float y = frames[0].getHeight();
		
		// The bottom row does not start under the name: it begins at the right shadow outset plus
		// 3, which is 6 with the defaults, and holds frames 4 through 9.
		x = SHADOW_OUTSET_RIGHT + 3;
		
		for(int i = FRAMES_ON_FIRST_LINE; i < 10; i++)
		{
			frames[i] = new ScoreCardFrame(this, spriteManager, this.player, this.scores, game, x, y);
			frames[i].setFrameNumber(i);
			frames[i].updateAll(true);
			x += frames[i].getWidth();
		}
		
		shadowLeft.setPosition(0, SHADOW_OFFSET_Y);
		shadowCenter[0].setPosition(shadowLeft.getWidth(), SHADOW_OFFSET_Y);
		shadowCenter[1].setPosition(shadowLeft.getWidth(), SHADOW_OFFSET_Y + frames[0].getHeight());
		
		// Each center strip spans the card width less the left shadow and the top-right corner, so
		// the right column starts exactly where the strips end.
		shadowCenter[0].setSize(getWidth() - shadowLeft.getWidth() - shadowRightTop.getWidth(), shadowCenter[0].getHeight());
		shadowCenter[1].setSize(getWidth() - shadowLeft.getWidth() - shadowRightTop.getWidth(), shadowCenter[1].getHeight());
		
		shadowRightTop.setPosition(shadowCenter[0].getX() + shadowCenter[0].getWidth(), SHADOW_OFFSET_Y);
		shadowRightCenter.setPosition(shadowRightTop.getX(), shadowRightTop.getY() + shadowRightTop.getHeight());
		// Stretches the right edge piece from below the top corner to the bottom of the lower
		// center strip, leaving just the bottom corner's height.
		shadowRightCenter.setSize(shadowRightCenter.getWidth(), shadowCenter[1].getY() + shadowCenter[1].getHeight() - shadowRightCenter.getY() - shadowRightBottom.getHeight());
		shadowRightBottom.setPosition(shadowRightCenter.getX(), shadowRightCenter.getY() + shadowRightCenter.getHeight());

	}
	
	public void setMaxScore(int newMax)
	{
		// Index 9 is the tenth frame, so this is the final total. For example, 150 against a max
		// of 180 shows -30, 200 against 180 shows 20 with no plus sign, and a tie clears the text.
		int myScore = scores.getScoreThroughFrame(9);
		if(myScore != newMax)
		{
			name.setRelativeScoreText(""+(myScore-newMax));
		}
		else
		{
			name.setRelativeScoreText("");
		}
	}

	@Override
	public float getWidth()
	{
		return name.getWidth() + (frames[0].getWidth() * FRAMES_ON_FIRST_LINE); // name plus the frames on the first line
	}

	@Override
	public float getHeight()
	{
		// We have two lines of frames.
		return (frames[0].getHeight()*2);
	}
}
