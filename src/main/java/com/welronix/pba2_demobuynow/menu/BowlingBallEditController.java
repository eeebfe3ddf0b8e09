/*
 * Runs the bowling-ball editing flow: beginBallEdit positions the menu background camera, loads
 * the current balls, appends a "New Ball" phantom entry and pushes a chooser scene. Picking a ball
 * opens an EditBall menu whose result returns through editBallEndDelegate, which updates the
 * vector and goes back to the chooser. Canceling the chooser removes the phantom and writes the
 * list back with BowlingBall.setBalls. The balls, editedBallIndex and selectBallScene fields are
 * shared by these callbacks, so beginBallEdit must run before either of them.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.pba2_demobuynow.scenes.SelectBowlingBallScene;
import com.welronix.ui.Director;
import com.welronix.ui.View3D;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.util.RGBAColor;

import java.util.Stack;
import java.util.Vector;

public class BowlingBallEditController {
	private Vector balls;
	/**
	 * Slot in balls of the ball being edited; set by the chooser listener and read when the edit
	 * ends.
	 */
	private int editedBallIndex;
	private SelectBowlingBallScene selectBallScene;
	private EditBall.EditBallDelegate editBallEndDelegate = new EditBall.EditBallDelegate() {
		public void editBallFinished(BowlingBall modifiedBall, int result) {
			// Save keeps the edited ball and delete removes it. Any other result, such as cancel,
			// just returns to the chooser unchanged.
			if (result == EditBall.EditBallDelegate.RESULT_SAVE) {
				balls.setElementAt(modifiedBall, editedBallIndex);
				selectBallScene.setLastSelectedBall(modifiedBall);

				// The phantom sits in the last slot, so saving it turns it into a real ball. A new
				// phantom is then appended to keep one at the end; e.g. with size 4 and index 3,
				// the saved ball stays at 3 and the new phantom lands at 4.
				if (editedBallIndex == balls.size() - 1) {
					// This was the phantom ball. Add a new one
					BowlingBall newPhantom = BowlingBall.createSpecialBall("BowlingBall:Phantom");
					newPhantom.setName("New Ball");
					balls.addElement(newPhantom);
				}
			} else if (result == EditBall.EditBallDelegate.RESULT_DELETE) {
				balls.removeElementAt(editedBallIndex);

				// Clamps the selection into range after removal; e.g. with 3 entries left and
				// index 3, the selection moves to index 2.
				if (editedBallIndex >= balls.size()) {
					editedBallIndex = balls.size() - 1;
				}
				selectBallScene.setLastSelectedBall((BowlingBall) balls.elementAt(editedBallIndex));
			}

			// The chooser gets the updated vector before the fade, so it shows the change on
			// return.
			selectBallScene.setBalls(balls);
			Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
				public void run() {
					Director.replaceScene(selectBallScene);
					Director.fadeIn(0.6f);
				}
			});

		}
	};

	public void beginBallEdit() {
		BowlingScene scene = PBAMain.instance.getMenuBackgroundBowlingScene();
		Director.fadeIn(0);

		PBAMain.instance.stopMainMenuFlyAround();
		scene.setMenuVisible(false);
		View3D viewport = scene.getViewport3D();
		viewport.setCameraLocation(0, 0.4f, 6);
		viewport.setCameraTarget(0, BowlingScene.PIN_ZERO_Y, BowlingScene.PIN_ZERO_Z, false);
		selectBallScene = new EditBallChooser();
		selectBallScene.updateBackground();
		PBAMain.instance.startMainMenuFlyAround();
		scene.setMenuVisible(true);

		balls = BowlingBall.getBalls(false);

		// Put the Phantom ball on the end. This way, it will always be the
		// last choice
		BowlingBall phantom = BowlingBall.createSpecialBall("BowlingBall:Phantom");
		phantom.setName("New Ball");
		balls.addElement(phantom);
		selectBallScene.setBalls(balls);
		Director.pushScene(selectBallScene);
		Director.fadeIn(0.6f);
		selectBallScene.listener = new SelectBowlingBallScene.BallSelectedListener() {
			public void bowlingBallSelected(BowlingBall ball, boolean canceled) {
				// Recorded before the fade so the edit delegate knows which slot to replace or
				// remove.
				editedBallIndex = balls.indexOf(ball);
				Director.fadeOut(0.6f, RGBAColor.getBlackColor(), new Runnable() {
					public void run() {
						if (canceled) {
							// Dropping the last element removes the phantom, so only real balls
							// are handed to BowlingBall.setBalls.
							balls.setSize(balls.size() - 1); // remove the phantom
							BowlingBall.setBalls(balls);
							PBAMain.instance.displayMainMenu();
						} else {
							BowlingScene scene = PBAMain.instance.getMenuBackgroundBowlingScene();
							MenuView viewport = scene.getMenuViewport();
							boolean hasMultipleNormalBalls = countNormalBalls(balls) > 1; // make sure to keep one available
							boolean canChooseOtherBall = ball.getSpecialTypeName() != "BowlingBall:Normal" || hasMultipleNormalBalls;
							// If the chosen ball is the only normal one, canChooseOtherBall is
							// false and deletion is disabled, which keeps one normal ball
							// available; the phantom can never be deleted.
							boolean canDeleteBall = !ball.isPhantom() && balls.size() > 0 && canChooseOtherBall;
							Stack<Menu> menuStack = new Stack<Menu>();
							menuStack.push(new EditBall(viewport, ball, canDeleteBall, canChooseOtherBall, editBallEndDelegate));
							viewport.setMenuStack(menuStack, false);
							Director.replaceScene(scene);
							Director.fadeIn(0.6f);
						}
					}
				});
			}
		};
	}

	/**
	 * Scans every entry and counts those whose special type name matches "BowlingBall:Normal".
	 */
	private int countNormalBalls(Vector balls) {
		int max = balls.size();
		int count = 0;
		for (int i = 0; i < max; i++) {
			BowlingBall ball = (BowlingBall) balls.elementAt(i);
			if (ball.getSpecialTypeName() == "BowlingBall:Normal") {
				count++;
			}
		}
		return count;
	}
}
