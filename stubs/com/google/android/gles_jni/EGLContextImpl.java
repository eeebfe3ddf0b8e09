/*
 * Stand-in for the device's EGL context (com.google.android.gles_jni.EGLContextImpl): not rebuilt
 * here. The real one wraps the native GLImpl; this one hands out the GL of StandInGL, which
 * accepts every call and renders nothing. Each context has its own GL object, as on a phone.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;
	private GL gl;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public synchronized GL getGL() {
		if (gl == null) {
			gl = StandInGL.create();
		}
		return gl;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
	}

	@Override
	public int hashCode() {
		return (int) (mEGLContext ^ (mEGLContext >>> 32));
	}
}
