/*
 * A selector widget that previews ball textures on two slowly spinning spheres in a small 3D
 * viewport, with a gloss sprite on top. As the scroll position moves between pages, the nearest
 * item's texture goes on the first sphere and its neighbour's on the second. The overlay's opacity
 * is applied only to the second sphere. The viewport rectangle and sphere depth come from layout
 * properties, with built-in defaults.
 */
package com.welronix.pba2_demobuynow.controls;

import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View3D;
import com.welronix.ui.node.Sprite;
import com.welronix.ui.objects.Sphere;
import com.welronix.util.Rect;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class BallTextureSelectorWidget extends SelectorWidget {
	private static final Rect BALL_VIEW_RECT;
	private static final float BALL_Z;
	
	static {
		LayoutDictionary layoutProperties = Layout.getDefaultProperties().getChildDictionary("controls.BallTextureSelectorWidget", true);
		BALL_VIEW_RECT = layoutProperties.getRect("ballViewRect", 303, 21, 61, 61);
		BALL_Z = layoutProperties.getFloat("ballZ", -9.7f);
	}
	
	private TinyBowlingBallSphere ballSphere;
	private TinyBowlingBallSphere ball2Sphere;
	private View3D ballViewport;
	private Sprite orbGlossOverlay;
	
	public BallTextureSelectorWidget(String title, Vector itemList) {
		super(title, itemList);
	}
	
	@Override
	protected void initPictures() {
		ballSphere = new TinyBowlingBallSphere();
		ballSphere.setZ(BALL_Z);
		ball2Sphere = new TinyBowlingBallSphere();
		ball2Sphere.setZ(BALL_Z);
		ballViewport = new View3D();
		ballViewport.setDepthEnabled(false);
		ballViewport.addChild(ballSphere);
		ballViewport.addChild(ball2Sphere);
		ballViewport.setFieldOfViewAngle(12);
		
		// The viewport is added as a child before its rect is set.
		addChild(ballViewport);
		
		ballViewport.setRect(BALL_VIEW_RECT);
	}
	
	@Override
	protected void initForeground() {
		orbGlossOverlay = new Sprite(Texture2D.createTextureFromFile("orb_transparent.png", 9));
		addChild(orbGlossOverlay);
		orbGlossOverlay.setPosition(BALL_VIEW_RECT.getX(), BALL_VIEW_RECT.getY());
		
		addChild(overlay);
	}
	
	protected void setScrollLocation(float page) {
		super.setScrollLocation(page);
		
		// Rounds to the nearest page and picks the neighbour being scrolled toward or away from.
		// Page 2.3 gives center 2 and other 3, and page 2.7 gives center 3 and other 2. An exact
		// page gives -1.
		int centerItem = (int)(page + 0.5f);
		int otherItem;
		if (centerItem > page) {
			otherItem = centerItem - 1;
		} else if (centerItem < page) {
			otherItem = centerItem + 1;
		} else {
			otherItem = -1;
		}
		
		configureBall(centerItem, ballSphere, page);
		configureBall(otherItem, ball2Sphere, page);
	}
	
	protected void configureBall(int item, TinyBowlingBallSphere ball, float page) {
		// Out-of-range items, including -1, leave the sphere's current texture unchanged. A new
		// texture is created on every in-range call.
		if (item >= 0 && item < getItemCount()) {
			TextureItem textureItem = (TextureItem)getItem(item);
			ball.texture = Texture2D.createTextureFromFile(textureItem.info.module, textureItem.info.texture + "_256.png", 4);
		}
	}
	
	protected void setPictureOpacity(float opacity) {
		// At zero opacity the second sphere is hidden rather than drawn transparent.
		if (opacity == 0) {
			ball2Sphere.visible = false;
		} else {
			ball2Sphere.visible = true;
			ball2Sphere.setOpacity(opacity);
		}
	}
	
	public void render(GL10 gl) {
		// The viewport is reset before the widget tree renders.
		ballViewport.resetViewport();
		super.render(gl);
	}
	
	private static class TinyBowlingBallSphere extends Sphere {
		float degrees;
		
		public TinyBowlingBallSphere() {
			super(9, 16);
		}
		
		/**
		 * Turns 180 degrees per second, one turn every 2 seconds. The rotation is rebuilt each
		 * frame from identity, with a fixed -45 degree Y tilt.
		 */
		public void update(float dt) {
			degrees += 180 * dt;
			if (degrees > 360) {
				degrees -= 360;
			}
			resetRotationAndScaling();
			rotateX(degrees);
			rotateY(-45);
			updateActions(dt);
		}
		
		protected boolean needsUpdates() {
			return true;
		}
		
		protected void doRender(GL10 gl) {
			// Blending is turned on only around this draw when a is not 1, and turned off again
			// afterwards.
			if (a != 1) { gl.glEnable(GL10.GL_BLEND); }
			super.doRender(gl);
			if (a != 1) { gl.glDisable(GL10.GL_BLEND); }
		}
	}
	
	public static class TextureItem extends Item {
		public BowlingBall.TextureInfo info;
		
		public TextureItem(BowlingBall.TextureInfo info) {
			// Items are built from the texture name only, with no picture. The preview comes from
			// the spheres instead.
			super(info.name, null);
			
			this.info = info;
		}
	}
}
