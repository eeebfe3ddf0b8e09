/*
 * Turns device tilt, trackball motion or shoulder keys into a bowling ball's spin, and turns that
 * spin into sideways velocity while the ball is on the oil. The constructor and updatePreferences
 * set the spin limits and rates. startCheckingForSpin picks the input source. updateSpin is then
 * called each step. It closes the accelerometer channel once the ball is past the oil. setBall
 * must supply the friction modifiers first: they start at 0, which gives no sideways push and no
 * decay. BallBinder reads the same currentSpin to tilt the ball model's rotation axis.
 */
package com.welronix.pba2_demobuynow.controllers;

import android.os.Build;

import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.physics.PhysicsToModelBinder;
import com.welronix.pba2_demobuynow.physics.Sphere;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.pba2_demobuynow.util.Accelerometer;
import com.welronix.pba2_demobuynow.util.AccelerometerDataProvider;
import com.welronix.pba2_demobuynow.util.RotationFilter;
import com.welronix.system.Preferences;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.ui.Object3D;
import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.scene.SceneDelegateAdapter;

public class SpinController extends SceneDelegateAdapter implements Savable {
	private float totalTime = 0.0f;
	private float lastPollTime = 0.0f;
	private float currentSpin = 0.0f;
	private float maxSpin = 5.0f;
	private float POLL_INTERVAL = 0.1f; // poll 10 times per second
	private float zeroPoint = 0.25f;
	private float onePoint = 1.0f;
	private float spinModifier = 1.0f;

	private float spinAccumulationRate;
	private static final float ACCELERATION_PER_SPIN = 0.3f;
	private AccelerometerDataProvider channel;

	/**
	 * Static, so the value is shared by every instance. Pressing a key clears it for all of them
	 * until reset runs.
	 */
	private static boolean useAccelerometer = Accelerometer.isSupported();

	private Sphere ball;
	private OilPattern oilPattern;
	private float frictionModifierOnOil;
	private float frictionModifierOffOil;

	private boolean trackballSpinAllowed;
	private float trackballData;

	public SpinController(BowlingScene scene, Sphere ball, OilPattern oilPattern) {
		this.ball = ball;
		this.oilPattern = oilPattern;
		
		updatePreferences();
	}
	
	public void startCheckingForSpin() {
		if(useAccelerometer) {
			channel = Accelerometer.getRawDataProvider(POLL_INTERVAL).getFilteredDataProvider(new RotationFilter());
			channel.open();
		} else {
			trackballSpinAllowed = true;
		}
	}

	public void updateSpin(float dt) {
		float frictionModifier;
		// The ball travels toward negative z, so it is on the oil while z is above minus the
		// pattern length.
		if (ball.currentState.position.z > - oilPattern.getLength()) {
			frictionModifier = frictionModifierOnOil; // the ball's friction differs on and off the oil
			if(useAccelerometer && channel != null) {
				// totalTime only advances in this branch, so sampling happens at most once per
				// POLL_INTERVAL of accumulated dt.
				if (totalTime > lastPollTime + POLL_INTERVAL) {
					lastPollTime = totalTime;
					float data = channel.getX();
					float steps;

					float magnitude = Math.abs(data);
					if (magnitude < zeroPoint) {
						magnitude = zeroPoint;
					} else if (magnitude > onePoint) {
						magnitude = onePoint;
					}
					// Tilt below zeroPoint gives 0 and tilt above onePoint gives the full amount.
					// For example, with zeroPoint 0.2, onePoint 0.9, data 0.55, rate 5.5 and
					// modifier 1: (0.55-0.2)/0.7 = 0.5, then 0.5*0.1*5.5 = 0.275 spin.
					steps = (magnitude - zeroPoint) / (onePoint - zeroPoint) * POLL_INTERVAL * spinAccumulationRate * spinModifier;

					if (data > 0) {
						currentSpin += steps;
						if (currentSpin > maxSpin * spinModifier) {
							currentSpin = maxSpin * spinModifier;
						}
					} else {
						// When data is exactly 0, this branch runs, but the magnitude was clamped
						// to zeroPoint, so steps is 0.
						currentSpin -= steps; 
						if (currentSpin < -maxSpin * spinModifier) {
							currentSpin = -maxSpin * spinModifier;
						}
					}
				}
				totalTime += dt;
			} else if(trackballSpinAllowed) {
				// trackballData stays within [-1, 1], so spin changes by at most rate*modifier per
				// second.
				float deltaSpin = trackballData * (dt) * spinAccumulationRate * spinModifier;
				currentSpin += deltaSpin;
				if (currentSpin > maxSpin * spinModifier) {
					currentSpin = maxSpin * spinModifier;
				} else if(currentSpin < -maxSpin * spinModifier) {
					currentSpin = -maxSpin * spinModifier;
				}
			}
		} else {
			if (channel != null) {
				stopCheckingForSpin();
			}
			frictionModifier = frictionModifierOffOil;
		}
		float xFriction = oilPattern.getFrictionAt(ball.currentState.position.x, ball.currentState.position.z) * frictionModifier;
		// Spin pushes the ball sideways in proportion to the local oil friction and this ball's
		// friction modifier.
		ball.currentState.velocity.x += ACCELERATION_PER_SPIN * xFriction * currentSpin * dt;

		// Spin decays faster where friction is higher. With dt*xFriction = 0.1, spin is multiplied
		// by 0.3^0.1, about 0.886, each step.
		currentSpin *= Math.pow(ACCELERATION_PER_SPIN, dt * xFriction);
	}
	
	@Override
	public boolean keyEvent(Scene scene, KeyEvent event) {
		// A press of either shoulder button switches to key input. It also turns on trackball spin
		// if the accelerometer channel was open. Each press moves trackballData by 0.1.
		boolean handled = false;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEY_BUTTON_L1) {
			handled = true;
			// The accelerometer channel stays open here. It is closed by stopCheckingForSpin when
			// the ball leaves the oil.
			useAccelerometer = false;
			trackballSpinAllowed = trackballSpinAllowed || channel != null;
			addTrackballSpin(-1);
		} else if (keyCode == KeyEvent.KEY_BUTTON_R1) {
			handled = true;
			useAccelerometer = false;
			trackballSpinAllowed = trackballSpinAllowed || channel != null;
			addTrackballSpin(1);
		}
		
		return handled;
	}
	
	public void setSpin(float spin) {
		currentSpin = spin;
	}
	
	/**
	 * A null ball resets all three modifiers to neutral 1.
	 */
	public void setBall(BowlingBall ball) {
		if (ball == null) {
			spinModifier = 1;
			frictionModifierOnOil = 1;
			frictionModifierOffOil = 1;
		} else {
			spinModifier = ball.getSpinModifier();
			frictionModifierOnOil = ball.getFrictionModifier(true);
			frictionModifierOffOil = ball.getFrictionModifier(false);
		}
	}

	public void stopCheckingForSpin() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
		trackballSpinAllowed = false;
	}

	public void reset() {
		useAccelerometer = Accelerometer.isSupported();
		totalTime = 0.0f;
		lastPollTime = 0.0f;
		currentSpin = 0.0f;
		
		trackballData = 0.0f;
	}
	
	/**
	 * The second switch can override or scale what the first one set. For example, ballSpeed 2
	 * with spinMode 2 gives maxSpin 30 and a rate of 12, while spinMode 0 forces 5 and 2 whatever
	 * the speed. Unknown values fall to the default cases.
	 */
	public void updatePreferences() {
		Preferences prefs = Preferences.getSharedPreferences();
		
		int ballSpeedPref = prefs.getInt("ballSpeed");
		switch (ballSpeedPref) {
			case 0:
				maxSpin = 9f;
				spinAccumulationRate = 4;
				break;
			case 1: 
				maxSpin = 13f;
				spinAccumulationRate = 5.5f;
				break;
			case 2:
			default:
				maxSpin = 20;
				spinAccumulationRate = 8;
				break;
		}

		int spinSensitivityPref = prefs.getInt("spinMode");
		switch (spinSensitivityPref) {
			case 0:
				zeroPoint = 0.2f;
				onePoint = 0.9f;
				maxSpin = 5;
				spinAccumulationRate = 2;
				break;
			case 1:
				zeroPoint = 0.2f;
				onePoint = 0.9f;
				break;
			case 2:
			default:
				zeroPoint = 0.1f;
				onePoint = 0.7f;
				maxSpin *= 1.5f;
				spinAccumulationRate *= 1.5f;
				break;
		}
	}

	@Override
	public boolean trackballMove(Scene scene, TrackballEvent event) {
		// On this one device model, trackball motion also switches off the accelerometer, as the
		// shoulder keys do.
		if("R800x".equals(Build.MODEL)) {
			useAccelerometer = false;
			trackballSpinAllowed = trackballSpinAllowed || channel != null;
		}
		int dx = event.getDX();
		addTrackballSpin(dx);
		
		return true;
	}

	/**
	 * Input against the current direction snaps trackballData to 0 instead of passing through it.
	 * For example, 0.3 followed by dx -1 gives 0.2, which is reset to 0, so the next -1 gives
	 * -0.1. Otherwise the value is clamped to [-1, 1].
	 */
	private void addTrackballSpin(int dx) {
		trackballData += 0.1f * dx;
		if(dx > 0 && trackballData < 0) {
			trackballData = 0.0f; // Ignore the other direction...
		} else if(dx < 0 && trackballData > 0) {
			trackballData = 0.0f;
		} else {
			if(trackballData > 1) trackballData = 1;
			else if(trackballData < -1) trackballData = -1;
		}
	}
	
	public PhysicsToModelBinder getBallBinder(Object3D ballModel) {
		return new BallBinder(ball, ballModel);
	}
	
	private class BallBinder extends PhysicsToModelBinder {
		private static final float OFFSET = (float)Math.PI;
		private static final float RADIANS_PER_METER = (float)Math.PI / 2f;
		private Sphere sphere;
	
		public BallBinder(Sphere object, Object3D theModel) {
			super(theModel);
			sphere = object;
		}
		
		public void updateModelFromPhysicsObject() {
			float x = 1f;
			float y = 0;
			float z = currentSpin;
			// Normalizes the axis (1, 0, spin). Spin 0 spins the ball about x, and spin 1 tilts
			// the axis to about (0.707, 0, 0.707).
			float oneOverLength = 1f / (float)Math.sqrt(x * x + z * z);
			x *= oneOverLength;
			z *= oneOverLength;
			// The roll angle grows by PI/2 per unit of z travel, one full turn per 4 units,
			// starting from PI.
			model.setRotateRad(OFFSET + sphere.currentState.position.z * RADIANS_PER_METER, x, y, z);
			model.setPosition(sphere.currentState.position.x, sphere.currentState.position.y, sphere.currentState.position.z);
			model.scale(sphere.getRadius(), sphere.getRadius(), sphere.getRadius());
		}
		
	}

	/**
	 * Only the spin is saved. Input state and timers are not part of the saved state.
	 */
	public void saveState(StateSaver saver) {
		saver.set("currentSpin", currentSpin);
	}

	public void loadState(StateSaver loader) {
		currentSpin = loader.getFloat("currentSpin");
	}

}
