/*
 * Renders its children under this node's transform t and, when stateChange is set, an extra OpenGL
 * state. render pushes the matrix and then the state, renders the children, and pops both in
 * reverse order; nothing happens when not visible.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Director;
import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.OpenGLStateStack;

import javax.microedition.khronos.opengles.GL10;

public class Group3D extends Object3D {
	private OpenGLState stateChange;

	public Group3D() {
	}

	public Group3D(OpenGLState stateChange) {
		this.stateChange = stateChange;
	}

	public OpenGLState getStateChange() {
		return stateChange;
	}

	@Override
	public void render(GL10 gl) {
		if (visible) {
			gl.glPushMatrix();
			gl.glMultMatrixf(t, 0);
			OpenGLStateStack stateStack = null;
			if (stateChange != null) {
				stateStack = Director.getStateStack();
				stateStack.push(gl, stateChange);
			}
			renderChildren(gl);
			if (stateChange != null) {
				stateStack.popState(gl);
			}
			gl.glPopMatrix();
		}
	}

	public void setStateChange(OpenGLState stateChange) {
		this.stateChange = stateChange;
	}
}
