/*
 * Shows a list of bowling balls one at a time and lets the player choose one: a turning textured
 * sphere sits in a small 3D viewport, with the ball's name and details in labels below it. The
 * arrow buttons, left/right keys, trackball and horizontal swipes all call showBall. showBall
 * clamps the index and refreshes the labels, texture, sphere visibility and arrows. Until setBalls
 * is called the list is empty and the labels are blank. Select/enter and Back/escape go through
 * finish, which tells the listener and then closes the scene.
 */
package com.welronix.pba2_demobuynow.scenes;

import com.welronix.pba2_demobuynow.controls.PBAButton;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.system.AnchorAlignment;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.View3D;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.objects.Sphere;
import com.welronix.ui.scene.SceneDelegateAdapter;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Lets the player pick one of a list of bowling balls: the ball turns in the middle of the screen
 * with its name, weight and special below; arrows, swipes or left/right move through the list.
 * "Select" (or enter) reports the ball to the listener and closes the scene; "Back" (or the back
 * key) reports a cancel and closes it too. The background is a picture of the screen taken by
 * updateBackground.
 */
public class SelectBowlingBallScene extends Scene {
	/**
	 * Pounds are found by dividing kilograms by this, as in describe.
	 */
	private static final float KILOGRAMS_PER_POUND = 0.45359236f;
	private static final float BALL_Z = -9.7f;
	/**
	 * Minimum horizontal travel between touch down and up, in touch coordinates, for a swipe to
	 * change the ball.
	 */
	private static final int SWIPE_DISTANCE = 40;
	private static final String BUTTON_STYLE = "controls.menuButton";

	/**
	 * Told when the player picks a ball or cancels; on a cancel ball is the one shown.
	 */
	public interface BallSelectedListener {
		void bowlingBallSelected(BowlingBall ball, boolean canceled);
	}

	public BallSelectedListener listener;

	/**
	 * Holds BowlingBall elements; setBalls replaces it with its own copy of the caller's Vector.
	 */
	private Vector balls = new Vector();
	/**
	 * showBall keeps this between 0 and size-1, or at 0 when the list is empty.
	 */
	private int selectedIndex;
	private View3D ballViewport;
	private TurningBall ballSphere;
	private Label nameLabel;
	private Label detailLabel;
	private Button previousButton, nextButton;
	private int swipeStartX;
	/**
	 * Set only by an unhandled touch down, so a release whose press went to a button is not taken
	 * as a swipe.
	 */
	private boolean swiping;

	public SelectBowlingBallScene() {
		int width = Director.screenSize.width;
		int height = Director.screenSize.height;

		View dimmer = new View();
		dimmer.setRect(0, 0, width, height);
		dimmer.setBackgroundColor(new RGBAColor(0, 0, 0, 0.45f));
		dimmer.setInteractionEnabled(false);
		addChild(dimmer);

		Label title = new Label("Choose a Ball");
		title.setFontColor(RGBAColor.getWhiteColor());
		title.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
		title.setRect(0, height * 0.04f, width, height * 0.1f);
		title.setInteractionEnabled(false);
		addChild(title);

		// The viewport is a square, 38% of the screen height on each side, centred horizontally
		// with its top at 16% of the height.
		int ballSize = (int)(height * 0.38f);
		ballSphere = new TurningBall();
		ballSphere.setZ(BALL_Z);
		ballViewport = new View3D();
		ballViewport.setDepthEnabled(true);
		ballViewport.setFieldOfViewAngle(12);
		ballViewport.addChild(ballSphere);
		ballViewport.setRect((width - ballSize) / 2, (int)(height * 0.16f), ballSize, ballSize);
		ballViewport.setInteractionEnabled(false);
		addChild(ballViewport);

		nameLabel = new Label("");
		nameLabel.setFontColor(RGBAColor.getWhiteColor());
		nameLabel.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
		nameLabel.setRect(0, height * 0.56f, width, height * 0.09f);
		nameLabel.setInteractionEnabled(false);
		addChild(nameLabel);
		detailLabel = new Label("");
		detailLabel.setFontColor(new RGBAColor(0.85f, 0.85f, 0.85f, 1));
		detailLabel.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
		detailLabel.setRect(0, height * 0.65f, width, height * 0.07f);
		detailLabel.setInteractionEnabled(false);
		addChild(detailLabel);

		previousButton = new PBAButton(new Point.Int(0, 0), "<", new Button.Listener() {
			public void buttonClicked(Button button) {
				// At either end of the list the index goes out of range; showBall clamps it back.
				showBall(selectedIndex - 1);
			}
		}, BUTTON_STYLE);
		// The arrows are centred at 35% of the height, which is the ball's middle: 0.16 + 0.38 / 2
		// = 0.35.
		int arrowSize = (int)(height * 0.14f);
		previousButton.setRect((int)(width * 0.08f), (int)(height * 0.35f - arrowSize / 2), arrowSize, arrowSize);
		addChild(previousButton);
		nextButton = new PBAButton(new Point.Int(0, 0), ">", new Button.Listener() {
			public void buttonClicked(Button button) {
				showBall(selectedIndex + 1);
			}
		}, BUTTON_STYLE);
		nextButton.setRect((int)(width * 0.92f - arrowSize), (int)(height * 0.35f - arrowSize / 2), arrowSize, arrowSize);
		addChild(nextButton);

		Button back = new PBAButton(new Point.Int(0, 0), "Back", new Button.Listener() {
			public void buttonClicked(Button button) {
				finish(true);
			}
		}, BUTTON_STYLE);
		// Back and Select share one width: Back's own width, capped at 40% of the screen. They are
		// centred at 27% and 73% of the width, with their bottoms at 96% of the height.
		int buttonWidth = (int)Math.min(back.getWidth(), width * 0.4f);
		back.setRect((int)(width * 0.27f - buttonWidth / 2), (int)(height * 0.96f - back.getHeight()), buttonWidth, (int)back.getHeight());
		addChild(back);
		Button select = new PBAButton(new Point.Int(0, 0), "Select", new Button.Listener() {
			public void buttonClicked(Button button) {
				finish(false);
			}
		}, BUTTON_STYLE);
		select.setRect((int)(width * 0.73f - buttonWidth / 2), (int)(height * 0.96f - select.getHeight()), buttonWidth, (int)select.getHeight());
		addChild(select);

		addDelegate(new SceneDelegateAdapter() {
			public boolean escapePressed(Scene scene, KeyEvent event) {
				finish(true);
				return true;
			}

			public boolean keyEvent(Scene scene, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEY_LEFT) {
					showBall(selectedIndex - 1);
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEY_RIGHT) {
					showBall(selectedIndex + 1);
					return true;
				}
				// Keys other than left and right get the adapter's default handling.
				return super.keyEvent(scene, event);
			}

			public boolean unhandledEnterPressed(Scene scene, KeyEvent event) {
				finish(false);
				return true;
			}

			public boolean trackballMove(Scene scene, TrackballEvent event) {
				if (event.getDX() != 0) {
					// Only the sign of the movement counts, so any horizontal trackball move steps
					// exactly one ball.
					showBall(selectedIndex + (event.getDX() > 0 ? 1 : -1));
					return true;
				}
				return false;
			}

			public boolean unhandledTouchDown(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
				// Only the first touch is followed.
				swipeStartX = touches[0].getLocation().getX();
				swiping = true;
				return true;
			}

			public boolean unhandledTouchUp(Scene scene, TouchEvent.Touch[] touches, TouchEvent event) {
				if (!swiping)
					return false;
				swiping = false;
				int dx = touches[0].getLocation().getX() - swipeStartX;
				// Dragging right shows the previous ball and dragging left the next, as if the
				// list were pulled by the finger. For example, a press at x=200 and a release at
				// x=150 give dx = -50, which shows the next ball.
				if (dx > SWIPE_DISTANCE)
					showBall(selectedIndex - 1);
				else if (dx < -SWIPE_DISTANCE)
					showBall(selectedIndex + 1);
				// The release is consumed even when it is too short to count as a swipe.
				return true;
			}
		});
	}

	/**
	 * The balls to choose from; the one last selected stays selected if it is among them.
	 */
	public void setBalls(Vector newBalls) {
		// Read before the list is replaced, so the same ball stays selected when it is still in
		// the list (indexOf compares with equals).
		BowlingBall shown = getSelectedBall();
		balls = new Vector(newBalls);
		int index = shown != null ? balls.indexOf(shown) : -1;
		// If the old ball is gone, the old index is kept but clamped to the new size: index 4 in a
		// 3-ball list gives 2. An empty list passes -1, which showBall turns into index 0 with
		// blank labels.
		showBall(index >= 0 ? index : Math.min(selectedIndex, balls.size() - 1));
	}

	public void setLastSelectedBall(BowlingBall ball) {
		// A ball that is not in the list leaves the selection as it was.
		int index = balls.indexOf(ball);
		if (index >= 0)
			showBall(index);
	}

	/**
	 * The ball shown, or null when there are none.
	 */
	private BowlingBall getSelectedBall() {
		if (selectedIndex >= 0 && selectedIndex < balls.size())
			return (BowlingBall)balls.elementAt(selectedIndex);
		return null;
	}

	/**
	 * Takes a picture of the screen as it is now as the background.
	 */
	public void updateBackground() {
		texture = Director.createTextureFromScreenshot();
	}

	private void showBall(int index) {
		// With no balls, the texture, sphere visibility and arrows keep whatever state the last
		// shown ball left.
		if (balls.isEmpty()) {
			selectedIndex = 0;
			nameLabel.setText("");
			detailLabel.setText("");
			return;
		}
		selectedIndex = Math.max(0, Math.min(balls.size() - 1, index));
		BowlingBall ball = (BowlingBall)balls.elementAt(selectedIndex);
		nameLabel.setText(ball.getName() != null ? ball.getName() : "");
		detailLabel.setText(describe(ball));
		// A ball without a texture name keeps the previous ball's texture on the sphere.
		if (ball.getTextureName() != null)
			ballSphere.texture = Texture2D.createTextureFromFile(ball.getTextureName() + "_256.png", 4);
		// Phantom balls hide the sphere, and describe gives them empty details.
		ballSphere.visible = !ball.isPhantom();
		// The arrows are hidden and disabled at the ends of the list; with a single ball, both
		// are.
		previousButton.visible = selectedIndex > 0;
		previousButton.setInteractionEnabled(selectedIndex > 0);
		nextButton.visible = selectedIndex < balls.size() - 1;
		nextButton.setInteractionEnabled(selectedIndex < balls.size() - 1);
	}

	/**
	 * "16 lbs" and the special's name, if any.
	 */
	private static String describe(BowlingBall ball) {
		if (ball.isPhantom())
			return "";
		// Example: a mass of 7.26 divided by 0.45359236 gives about 16.006, which rounds to "16
		// lbs". With the Massive special, a mass of 72.6 is first cut to 7.26.
		float kilograms = ball.getMass();
		if (ball.getSpecialTypeName() == "BowlingBall:Massive")
			kilograms /= 10;
		String text = Math.round(kilograms / KILOGRAMS_PER_POUND) + " lbs";
		// The name of each unlocked special with a matching type name is appended. A special that
		// is not unlocked adds nothing.
		if (ball.getSpecialTypeName() != "BowlingBall:Normal") {
			Vector specials = BowlingBall.getUnlockedSpecials();
			for (int i = 0; i < specials.size(); i++) {
				BowlingBall.SpecialInfo info = (BowlingBall.SpecialInfo)specials.elementAt(i);
				if (info.specialTypeName.equals(ball.getSpecialTypeName()))
					text += " - " + info.name;
			}
		}
		return text;
	}

	private void finish(boolean canceled) {
		BowlingBall ball = getSelectedBall();
		// Select with an empty list does nothing; a cancel is reported even when the ball is null.
		if (!canceled && ball == null)
			return;
		if (listener != null)
			listener.bowlingBallSelected(ball, canceled);
		// The listener runs before the scene is popped.
		doCloseDueToSelectBallFinished();
	}

	/**
	 * Leaves this scene once a ball is picked or the choice canceled.
	 */
	protected void doCloseDueToSelectBallFinished() {
		Director.popScene();
	}

	@Override
	public void render(GL10 gl) {
		ballViewport.resetViewport();
		super.render(gl);
	}

	/**
	 * The ball, turning slowly.
	 */
	private static class TurningBall extends Sphere {
		private float degrees;

		public TurningBall() {
			super(9, 16);
		}

		protected void update(float dt) {
			// At 60 degrees a second the ball turns once every 6 seconds; the wrap keeps the angle
			// below about 360.
			degrees += 60 * dt;
			if (degrees > 360)
				degrees -= 360;
			// The rotation is rebuilt from nothing each frame, so turns do not pile up; the fixed
			// -20 degrees about x tilts the spin.
			resetRotationAndScaling();
			rotateY(degrees);
			rotateX(-20);
			// Actions attached to the sphere still run, because this override takes the place of
			// the default update.
			updateActions(dt);
		}

		protected boolean needsUpdates() {
			return true;
		}
	}
}
