/*
 * Draws a perspective 3D scene of child Object3D nodes inside this view's rectangle. render first
 * paints the inherited background or texture using the 2D transform t, then pushes myState onto
 * the Director's state stack. That state sets the projection from the field of view and clip
 * planes, culls faces, enables depth testing, turns blending off and sets the viewport. With that
 * state in place, render positions the camera with gluLookAt, sets the optional light, draws the
 * children and pops the state. The viewport rectangle is computed lazily by resetViewport and
 * marked stale by layout.
 */
package com.welronix.ui;

import android.opengl.GLU;

import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Point3D;
import com.welronix.util.Rect;

import javax.microedition.khronos.opengles.GL10;

/**
 * This is a View that does depth testing by default, so that it can be used to
 * render 3D objects.
 */
public class View3D extends View {
	private float cameraX = 0, cameraY = 0, cameraZ = 0;
	/**
	 * When targetRelative is true, the target is an offset added to the camera location: camera
	 * (2,0,5) with target (0,0,-1) looks at (2,0,4).
	 */
	private float cameraTargetX = 0, cameraTargetY = 0, cameraTargetZ = -1;
	/**
	 * While non-null, render copies this object's position into the target fields every frame.
	 */
	private Object3D cameraTargetObject;
	private boolean targetRelative = true;
	private float fieldOfViewAngle = 45f;
	private float nearClippingPlane = 0.15f;
	private float farClippingPlane = 100f;
	private float upX = 0f, upY = 1f, upZ = 0f;
	/**
	 * Homogeneous light position whose fourth value is 0 for directional and 1 for positional;
	 * while null, glLightfv is never called.
	 */
	private float[] light0Location = null;

	/**
	 * The same instance sits in myState's changer array, so resetViewport's setRect changes what
	 * gets pushed.
	 */
	private OpenGLState.ViewportChanger viewportChanger = new OpenGLState.ViewportChanger(0, 0, 0, 0);
	/**
	 * Stays false until resetViewport gets a non-null rectangle; layout clears it again.
	 */
	private boolean viewportValid;

	// These are the states that we need to push when rendering the children
	private OpenGLState myState = new OpenGLState(new OpenGLState.Changer[] {
			new OpenGLState.ProjectionChanger() {
				public void setProjection(GL10 gl) {
					gl.glLoadIdentity();
					// Evaluated each time the state is pushed, so size and setter changes apply on
					// the next frame; a 320 by 240 view gives aspect 1.333.
					float aspect = getWidth() / (getHeight());
					GLU.gluPerspective(gl, fieldOfViewAngle, aspect, nearClippingPlane, farClippingPlane);
				}
			},
			new OpenGLState.CullFacesChanger(true),
			new OpenGLState.DepthTestChanger(true),
			new OpenGLState.BlendingChanger(false), viewportChanger });

	public void addChild(Object3D child) {
		addChildNode(child);
	}
	
	public void bringChildToFront(Object3D node) {
		bringChildNodeToFront(node);
	}

	/**
	 * No spatial focus search happens inside this view.
	 */
	protected View findClosest(View currentlyFocused) {
		return null;
	}
	
	@Override
	public View findFocusableChild()
	{
		// Only the view itself can take focus; its Object3D children are not searched the way View
		// searches child views.
		return (isFocusable() && isInteractionEnabled()) ? this : null;
	}

	public float getCameraLocationX() {
		return cameraX;
	}

	public float getCameraLocationY() {
		return cameraY;
	}

	public float getCameraLocationZ() {
		return cameraZ;
	}

	public float getCameraTargetX() {
		return cameraTargetX;
	}

	public float getCameraTargetY() {
		return cameraTargetY;
	}

	public float getCameraTargetZ() {
		return cameraTargetZ;
	}

	public boolean getDepthEnabled() {
		// The cast relies on myState holding a DepthTestChanger under this name, which the field
		// initializer installs.
		return ((OpenGLState.DepthTestChanger)myState.getStateChangeForName(OpenGLState.DEPTH_TEST_CHANGER_NAME)).enabled;
	}

	public float getFieldOfViewAngle() {
		return fieldOfViewAngle;
	}

	public Point3D getUp() {
		return new Point3D(upX, upY, upZ);
	}

	public View hitTest(float x, float y) {
		if(!visible || !isInteractionEnabled()) return null;
		
		
		// The box uses the translation entries of t and the unscaled width and height, with
		// inclusive edges: t[12]=10 and width 100 accept x from 10 to 110.
		if (t[12] <= x && t[12] + getWidth() >= x) {
			if (t[13] <= y && t[13] + getHeight() >= y) {
				return this;
			}
		}
		return null;
	}

	public boolean isTargetRelative() {
		return targetRelative;
	}

	protected void layout() {
		super.layout();
		// The viewport depends on the view's rectangle in scene coordinates, so it is recomputed
		// on the next render.
		viewportValid = false;
	}

	@Override
	protected View nextFocus(TrackballEvent event, View currentlyFocused, Node startingPoint) {
		return null;
	}

	public void removeAllChildren() {
		removeAllChildNodes();
	}

	public void removeChild(Object3D child) {
		removeChildNode(child);
	}

	public void render(GL10 gl) {
		
		/**
		 * Note that this is very similar to Node.render(GL10 gl), and in general, the rendering is identical to the way
		 * nodes render. The only difference is that we set up our viewport & use that as part of the camera.
		 */
		if (!visible)
			return;

		// The matching glPopMatrix at the end keeps the background transform and camera from
		// reaching sibling nodes.
		gl.glPushMatrix();

		if (backgroundColor != null || texture != null)
		{
			gl.glMultMatrixf(t,0); // Use our transform
			if (texture != null)
			{
				gl.glEnable(GL10.GL_TEXTURE_2D);
				texture.bind();
			} else
			{
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
			if (colored && backgroundColor == null) {
				gl.glColor4f(r, g, b, a);
			}
			doRender(gl);
			if (texture != null)
			{
				texture.unbind();
			}
			if (colored) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
		}

		if (!viewportValid) {
			resetViewport();
		}
		// Discards the background transform so gluLookAt starts from identity; children are placed
		// by the viewport instead.
		gl.glLoadIdentity();

		OpenGLStateStack stateStack = Director.getStateStack();
		stateStack.push(gl, myState);

		// A followed object overrides the target every frame; following it made the target
		// absolute, so the camera looks at the object itself.
		if (cameraTargetObject != null) {
			cameraTargetX = cameraTargetObject.getX();
			cameraTargetY = cameraTargetObject.getY();
			cameraTargetZ = cameraTargetObject.getZ();
		}

		if (targetRelative) {
			GLU.gluLookAt(gl, cameraX, cameraY, cameraZ, cameraX + cameraTargetX, cameraY + cameraTargetY, cameraZ
					+ cameraTargetZ, upX, upY, upZ);
		} else {
			GLU.gluLookAt(gl, cameraX, cameraY, cameraZ, cameraTargetX, cameraTargetY, cameraTargetZ, upX, upY, upZ);
		}

		if (light0Location != null) {
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, light0Location, 0);
		}

		renderChildren(gl);

		stateStack.popState(gl);
		gl.glPopMatrix();
	}

	public void resetViewport() {
		// On a null result the viewport stays invalid and is retried on the next render.
		Rect r = convertRect(getSuperView(), getScene(), getRect());
		if (r != null) 
		{
			viewportChanger.setRect(r);
			viewportValid = true;
		}
	}

	public void sendChildToBack(Object3D node) {
		sendChildNodeToBack(node);
	}

	public void setCameraLocation(float x, float y, float z) {
		cameraX = x;
		cameraY = y;
		cameraZ = z;
	}

	public void setCameraLocationX(float x) {
		cameraX = x;
	}

	public void setCameraLocationY(float y) {
		cameraY = y;
	}

	public void setCameraLocationZ(float z) {
		cameraZ = z;
	}

	public void setCameraTarget(float x, float y, float z, boolean relative) {
		cameraTargetX = x;
		cameraTargetY = y;
		cameraTargetZ = z;
		targetRelative = relative;
		// An explicit target ends object tracking.
		cameraTargetObject = null;
	}

	public void setCameraTarget(Object3D object) {
		cameraTargetObject = object;
		// The object's position is a point, not an offset from the camera.
		targetRelative = false;
	}

	/**
	 * These single-axis setters leave any tracked object in place, and render will overwrite the
	 * value.
	 */
	public void setCameraTargetX(float x) {
		cameraTargetX = x;
	}

	public void setCameraTargetY(float y) {
		cameraTargetY = y;
	}

	public void setCameraTargetZ(float z) {
		cameraTargetZ = z;
	}

	public void setDepthEnabled(boolean enabled) {
		((OpenGLState.DepthTestChanger)myState.getStateChangeForName(OpenGLState.DEPTH_TEST_CHANGER_NAME)).enabled = enabled;
	}

	public void setFieldOfViewAngle(float angle) {
		fieldOfViewAngle = angle;
	}

	public void setLightLocation(float x, float y, float z, boolean directional) {
		if (light0Location == null) {
			light0Location = new float[4];
		}
		light0Location[0] = x;
		light0Location[1] = y;
		light0Location[2] = z;
		light0Location[3] = directional ? 0f : 1f;
	}

	/**
	 * Setting true while tracking an object turns its position into an offset from the camera.
	 */
	public void setTargetRelative(boolean targetRelative) {
		this.targetRelative = targetRelative;
	}

	public void setUp(float x, float y, float z) {
		upX = x;
		upY = y;
		upZ = z;
	}
}
