/*
 * A button that, after a successful click, shows a glow ring that grows to surround it and fades.
 * By default only the ring fades. If whole-button fading was requested, the button itself fades
 * out. It then hides itself and ignores input until the fade ends, when its normal background and
 * opacity are restored. The ring image is the "glowring" property of the "ui.Button" layout,
 * merged with the given style's properties.
 */
package com.welronix.pba2_demobuynow.controls;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.CompositeAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.ScaleAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;

public class ClickFadeButton extends PBAButton {
	private static final float CLICK_FADE_TIME = 0.6f;
	private Sprite glowRing;
	private boolean fadeOutRingOnly = true;
	
	public ClickFadeButton() {
		super();
		doCommonClickFadeButtonInitialization("ui.Button");
	}
	
	public ClickFadeButton(String style) {
		super(Point.POINT_ZERO, style);
		doCommonClickFadeButtonInitialization(style);
	}
	
	public ClickFadeButton(String style, boolean shouldFadeEntireButton) {
		super(Point.POINT_ZERO, style);
		// The ring-only fade is the default unless the caller asks for the whole button to fade.
		fadeOutRingOnly = !shouldFadeEntireButton;
		doCommonClickFadeButtonInitialization(style);
	}
	
	private void doCommonClickFadeButtonInitialization(String style) {
		super.setAlterImageOnDisabled(false);
		
		LayoutDictionary layoutProperties = Layout.getDefaultProperties().getChildDictionary("ui.Button", true); // get the generic default stuff
		if (style != null) {
			LayoutDictionary childProperties = Layout.getDefaultProperties().getChildDictionary(style, false);
			layoutProperties = layoutProperties.getMergedDictionary(childProperties);
		}
		
		String glowRingImageName = layoutProperties.getString("glowring");
		Texture2D texture = Texture2D.createTextureFromFile(glowRingImageName);
		glowRing = new Sprite(texture);
		glowRing.visible = false;
		// The ring is inserted at index 0, ahead of the button's existing children.
		insertChild(glowRing, 0);
	}
	
	public boolean click() {
		boolean result = super.click();
		// The animation plays only when the base click reports success.
		if (result) {
			setupPressedState();
		}
		return result;
	}
	
	private void setupPressedState() {
		if (!fadeOutRingOnly) {
			final ImageRect oldNormalTexture = getBackgroundForState(STATE_NORMAL);
			// The focused background is shown as the normal one while fading. The runnable below
			// restores the saved original.
			setBackgroundForState(getBackgroundForState(STATE_FOCUSED), STATE_NORMAL);
	
			addAction(new SequenceAction(new FadeToAction(CLICK_FADE_TIME, this, 0), new CallFunctionAction(new Runnable() {
				public void run() {
					// The button ends hidden. Opacity is reset to 1, so it looks normal when it is
					// shown again.
					visible = false;
					setBackgroundForState(oldNormalTexture, STATE_NORMAL);
					glowRing.visible = false;
					setOpacity(1);
					
					setInteractionEnabled(true);
				}
				
			})));
			
			// Input stays disabled until the fade sequence's callback runs.
			setInteractionEnabled(false);
		} else {
			glowRing.addAction(new SequenceAction(new FadeToAction(CLICK_FADE_TIME, glowRing, 0), new CallFunctionAction(new Runnable() {
				public void run() {
					glowRing.visible = false;
					// Opacity is restored so that the next click starts from a fully visible ring.
					glowRing.setOpacity(1);

				}
			})));
		}
		
		glowRing.visible = true;
		final float ACTUAL_SCALE = 1.1f;
		float xRatio = getWidth() / glowRing.getWidth();
		// Scale is reset each click, so repeated clicks do not compound.
		glowRing.setScale(1, 1);
		
		// Moves and scales the ring together over the fade time, so that a ring 1.1 times its
		// height ends up centered on the button. For example, a button 100 wide with an 80-wide
		// ring gives an x offset of (100-88)/2 = 6.
		glowRing.addAction(new CompositeAction(
				new MoveAction(CLICK_FADE_TIME, glowRing, new float[][] { {0, (getWidth() - glowRing.getWidth() * ACTUAL_SCALE) * 0.5f}, {0, (getHeight() - glowRing.getHeight() * ACTUAL_SCALE) * 0.5f}}, false, true),
				new ScaleAction(glowRing, CLICK_FADE_TIME, xRatio, ACTUAL_SCALE)
			 ));
	}
}
