/*
 * Stand-in for the device's OpenGL ES 1.x (com.google.android.gles_jni.GLImpl): not rebuilt here.
 * It implements GL10, GL10Ext, GL11, GL11Ext and GL11ExtensionPack, accepts every call, hands out
 * fresh non-zero names from glGen* (textures, buffers, framebuffers, renderbuffers), answers
 * glGetString and a few glGetIntegerv limits, and draws nothing: reads (glReadPixels, other
 * queries) leave their outputs as they were.
 */
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

final class StandInGL implements InvocationHandler {
	private int nextName = 1;

	private StandInGL() {
	}

	static GL create() {
		return (GL) Proxy.newProxyInstance(StandInGL.class.getClassLoader(), new Class<?>[] { GL10.class,
				GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class }, new StandInGL());
	}

	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			if (name.equals("equals")) {
				return proxy == args[0];
			} else if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}
			return "StandInGL@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		// The IntBuffer form of glGetIntegerv is never filled, unlike on a device.
		if (name.startsWith("glGen") && args.length >= 2) {
			generate((Integer) args[0], args[1], args.length > 2 ? (Integer) args[2] : 0);
		} else if (name.equals("glGetIntegerv") && args[1] instanceof int[]) {
			((int[]) args[1])[(Integer) args[2]] = limit((Integer) args[0], ((int[]) args[1])[(Integer) args[2]]);
		} else if (name.equals("glGetString")) {
			return (Integer) args[0] == GL10.GL_EXTENSIONS ? "" : "stand-in";
		}
		// Other calls answer zero, false or null: glCheckFramebufferStatusOES gives 0, not the
		// complete status a device reports, and glIsTexture gives false even for bound names.
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return 0;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}

	private void generate(int n, Object names, int offset) {
		for (int i = 0; i < n; i++) {
			if (names instanceof int[]) {
				((int[]) names)[offset + i] = nextName++;
			} else {
				IntBuffer buffer = (IntBuffer) names;
				buffer.put(buffer.position() + i, nextName++);
			}
		}
	}

	private static int limit(int name, int unchanged) {
		switch (name) {
		case GL10.GL_MAX_TEXTURE_SIZE: return 2048;
		case GL10.GL_MAX_TEXTURE_UNITS: return 2;
		case GL10.GL_MAX_LIGHTS: return 8;
		case GL10.GL_MAX_MODELVIEW_STACK_DEPTH: return 16;
		case GL10.GL_MAX_PROJECTION_STACK_DEPTH:
		case GL10.GL_MAX_TEXTURE_STACK_DEPTH: return 2;
		default: return unchanged;
		}
	}
}
