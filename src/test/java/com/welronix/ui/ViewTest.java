/*
 * The GL passed to views is a proxy that records the last arguments of each call by method name
 * and returns 0 for int results. Tests read back what was sent to glScissor or glMultMatrixf.
 * setUp fixes the Director's screen size, and the scissor test's flip depends on its height.
 */
package com.welronix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Views off the running Director, on a 480x320 screen: where they put themselves and what they
 * hand to GL and to the touch dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewTest {
	/** The last arguments of each GL call, by name. */
	private final Map<String, Object[]> calls = new HashMap<String, Object[]>();
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					calls.put(method.getName(), args);
					// An int result must be a non-null box, or unboxing the proxy's answer would
					// fail; every other call gets null.
					return method.getReturnType() == int.class ? (Object) 0 : null;
				}
			});

	@Before
	public void setUp() {
		// The screen is 480 by 320; the scissor flip below counts y from the 320 height.
		Director.screenSize = new Size.Int(480, 320);
	}

	@Test
	public void aTurnedViewPivotsOnItsCentre() {
		View view = new View(new Rect.Int(10, 20, 100, 40));
		// A quarter turn.
		view.setRotation((float) Math.PI / 2);
		float[] m = new float[12];
		view.getTransformRowMajor(m);
		// the centre (50, 20) stays where it was before the turn
		assertEquals(60, m[0] * 50 + m[1] * 20 + m[3], 0.001f);
		assertEquals(40, m[4] * 50 + m[5] * 20 + m[7], 0.001f);
	}

	@Test
	public void aClipRectIsFlippedToTheLowerLeftFromTheStart() {
		Rect rect = new Rect.Int(10, 20, 40, 30);
		OpenGLState.ScissorChanger scissor = new OpenGLState.ScissorChanger(rect, true, true);
		scissor.apply(gl, null);
		// Flipped y: 320 screen height minus 20 y minus 30 height gives 270.
		assertArrayEquals(new Object[] { 10, 270, 40, 30 }, calls.get("glScissor"));

		// Setting the same rect again must give the same glScissor call.
		scissor.setRect(rect);
		scissor.apply(gl, null);
		assertArrayEquals(new Object[] { 10, 270, 40, 30 }, calls.get("glScissor"));
	}

	@Test
	public void aCameraFollowingAnObjectLooksAtIt() {
		OpenGLStateStack stack = Director.getStateStack();
		stack.push(gl, new OpenGLState(new OpenGLState.Changer[] { new OpenGLState.ViewportChanger(0, 0, 480, 320),
				new OpenGLState.ProjectionChanger() {
					public void setProjection(GL10 gl) {
					}
				}, new OpenGLState.CullFacesChanger(false), new OpenGLState.DepthTestChanger(false),
				new OpenGLState.BlendingChanger(true) }));
		View3D view = new View3D();
		view.setRect(0, 0, 480, 320);
		// The camera is at (0, 2, 10) and the ball it follows is at (3, 0, -4).
		view.setCameraLocation(0, 2, 10);
		Object3D ball = new Object3D();
		ball.setPosition(3, 0, -4);
		view.setCameraTarget(ball);
		view.render(gl);

		// the camera's matrix puts the ball straight ahead, on the negative z axis
		float[] m = (float[]) calls.get("glMultMatrixf")[0];
		// m is column-major as GL takes it, so x' = m0*x + m4*y + m8*z + m12; the ball's y is 0,
		// so the m4 terms drop out.
		assertEquals(0, m[0] * 3 + m[8] * -4 + m[12], 0.001f);
		assertEquals(0, m[1] * 3 + m[9] * -4 + m[13], 0.001f);
		// A negative z in eye space puts the ball in front of the camera.
		assertTrue(m[2] * 3 + m[10] * -4 + m[14] < 0);
	}

	@Test
	public void aTouchTakenByAMultiTouchHandlerIsHandled() {
		View view = new View(new Rect.Int(0, 0, 100, 100)) {
			@Override
			public boolean touchDown(TouchEvent.Touch[] touches, TouchEvent event) {
				return true;
			}

			@Override
			public boolean touchUp(TouchEvent.Touch[] touches, TouchEvent event) {
				return true;
			}
		};
		// Only the array forms of touchDown and touchUp are overridden, and dispatch must still
		// report both touches as handled.
		assertTrue(new TouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)).dispatch(view));
		assertTrue(new TouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0)).dispatch(view));
	}
}
