/*
 * Stand-in for the device's EGL (com.google.android.gles_jni.EGLImpl, the object that
 * EGLContext.getEGL() hands out): not rebuilt here. The real class is native, so under Robolectric
 * this one takes its place on the test class path. It offers one display with a few window
 * configurations (RGB 565 with or without depth and stencil, RGBA 8888), makes contexts and
 * surfaces for any native window, swaps without showing anything and never loses a context. Each
 * context's GL (see EGLContextImpl) accepts every call and draws nothing.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
	private static final int WINDOW_AND_PBUFFER = EGL_WINDOW_BIT | EGL_PBUFFER_BIT;

	/** red, green, blue, alpha, depth, stencil of each configuration. */
	private static final int[][] CONFIGS = { { 5, 6, 5, 0, 0, 0 }, { 5, 6, 5, 0, 16, 0 },
			{ 5, 6, 5, 0, 16, 8 }, { 8, 8, 8, 8, 24, 8 } };

	private static final class Config extends EGLConfig {
		final int id;
		final int[] sizes;

		Config(int id, int[] sizes) {
			this.id = id;
			this.sizes = sizes;
		}

		int get(int attribute) {
			switch (attribute) {
			case EGL_RED_SIZE: return sizes[0];
			case EGL_GREEN_SIZE: return sizes[1];
			case EGL_BLUE_SIZE: return sizes[2];
			case EGL_ALPHA_SIZE: return sizes[3];
			case EGL_DEPTH_SIZE: return sizes[4];
			case EGL_STENCIL_SIZE: return sizes[5];
			case EGL_BUFFER_SIZE: return sizes[0] + sizes[1] + sizes[2] + sizes[3];
			case EGL_CONFIG_ID: return id;
			case EGL_CONFIG_CAVEAT: return EGL_NONE;
			case EGL_SURFACE_TYPE: return WINDOW_AND_PBUFFER;
			case EGL_NATIVE_RENDERABLE: return 1;
			case EGL_MAX_PBUFFER_WIDTH:
			case EGL_MAX_PBUFFER_HEIGHT: return 2048;
			case EGL_MAX_PBUFFER_PIXELS: return 2048 * 2048;
			case EGL_TRANSPARENT_TYPE: return EGL_NONE;
			default: return 0;
			}
		}

		/** EGL's rule: sizes are minimums, the surface type a set of bits, EGL_DONT_CARE skips. */
		boolean matches(int attribute, int value) {
			if (value == EGL_DONT_CARE) {
				return true;
			}
			switch (attribute) {
			case EGL_RED_SIZE:
			case EGL_GREEN_SIZE:
			case EGL_BLUE_SIZE:
			case EGL_ALPHA_SIZE:
			case EGL_DEPTH_SIZE:
			case EGL_STENCIL_SIZE:
			case EGL_BUFFER_SIZE:
				return get(attribute) >= value;
			case EGL_SURFACE_TYPE:
				return (get(attribute) & value) == value;
			case EGL_CONFIG_ID:
			case EGL_CONFIG_CAVEAT:
				return get(attribute) == value;
			default:
				return true;
			}
		}
	}

	private final Config[] configs = new Config[CONFIGS.length];
	private final EGLDisplay display = new EGLDisplayImpl(1);
	private boolean initialized;
	private long nextHandle = 2;
	private final ThreadLocal<Integer> error = new ThreadLocal<Integer>();
	private final ThreadLocal<EGLContext> currentContext = new ThreadLocal<EGLContext>();
	private final ThreadLocal<EGLSurface> currentSurface = new ThreadLocal<EGLSurface>();

	public EGLImpl() {
		for (int i = 0; i < configs.length; i++) {
			configs[i] = new Config(i + 1, CONFIGS[i]);
		}
	}

	private boolean fail(int code) {
		error.set(code);
		return false;
	}

	private boolean checkDisplay(EGLDisplay d) {
		if (!display.equals(d)) {
			return fail(EGL_BAD_DISPLAY);
		}
		if (!initialized) {
			return fail(EGL_NOT_INITIALIZED);
		}
		return true;
	}

	public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
		return display;
	}

	public synchronized boolean eglInitialize(EGLDisplay d, int[] majorMinor) {
		if (!display.equals(d)) {
			return fail(EGL_BAD_DISPLAY);
		}
		initialized = true;
		if (majorMinor != null && majorMinor.length >= 2) {
			majorMinor[0] = 1;
			majorMinor[1] = 4;
		}
		return true;
	}

	public synchronized boolean eglTerminate(EGLDisplay d) {
		if (!display.equals(d)) {
			return fail(EGL_BAD_DISPLAY);
		}
		initialized = false;
		return true;
	}

	public synchronized boolean eglChooseConfig(EGLDisplay d, int[] attributes, EGLConfig[] result, int size,
			int[] count) {
		if (!checkDisplay(d)) {
			return false;
		}
		int found = 0;
		for (Config config : configs) {
			boolean ok = true;
			for (int i = 0; attributes != null && i + 1 < attributes.length && attributes[i] != EGL_NONE; i += 2) {
				ok &= config.matches(attributes[i], attributes[i + 1]);
			}
			if (ok) {
				if (result != null && found < size) {
					result[found] = config;
				}
				found++;
			}
		}
		count[0] = result != null ? Math.min(found, size) : found;
		return true;
	}

	public synchronized boolean eglGetConfigs(EGLDisplay d, EGLConfig[] result, int size, int[] count) {
		if (!checkDisplay(d)) {
			return false;
		}
		int n = result != null ? Math.min(size, configs.length) : configs.length;
		for (int i = 0; result != null && i < n; i++) {
			result[i] = configs[i];
		}
		count[0] = n;
		return true;
	}

	public synchronized boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
		if (!checkDisplay(d)) {
			return false;
		}
		if (!(config instanceof Config)) {
			return fail(EGL_BAD_CONFIG);
		}
		value[0] = ((Config) config).get(attribute);
		return true;
	}

	public synchronized EGLContext eglCreateContext(EGLDisplay d, EGLConfig config, EGLContext share, int[] attributes) {
		if (!checkDisplay(d)) {
			return EGL_NO_CONTEXT;
		}
		if (!(config instanceof Config)) {
			fail(EGL_BAD_CONFIG);
			return EGL_NO_CONTEXT;
		}
		return new EGLContextImpl(nextHandle++);
	}

	public synchronized boolean eglDestroyContext(EGLDisplay d, EGLContext context) {
		// In this stub, destroying a context only checks the display and frees nothing, while on a
		// device the context is marked for deletion.
		return checkDisplay(d);
	}

	/** The device takes a Surface, SurfaceView, SurfaceHolder or SurfaceTexture as its window. */
	public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig config, Object nativeWindow,
			int[] attributes) {
		if (!isNativeWindow(nativeWindow == null ? null : nativeWindow.getClass())) {
			throw new UnsupportedOperationException(
					"eglCreateWindowSurface() can only be called with an instance of Surface, SurfaceView, SurfaceHolder or SurfaceTexture at the moment.");
		}
		if (!checkDisplay(d)) {
			return EGL_NO_SURFACE;
		}
		return new EGLSurfaceImpl(nextHandle++);
	}

	// The window's classes are looked at by name: the android.view classes on this class path are
	// not the ones the application uses.
	private static boolean isNativeWindow(Class<?> type) {
		for (; type != null; type = type.getSuperclass()) {
			String name = type.getName();
			if (name.equals("android.view.Surface") || name.equals("android.view.SurfaceView")
					|| name.equals("android.graphics.SurfaceTexture")) {
				return true;
			}
			for (Class<?> implemented : type.getInterfaces()) {
				if (implemented.getName().equals("android.view.SurfaceHolder")) {
					return true;
				}
			}
		}
		return false;
	}

	public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig config, int[] attributes) {
		return checkDisplay(d) ? new EGLSurfaceImpl(nextHandle++) : EGL_NO_SURFACE;
	}

	public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig config, Object pixmap,
			int[] attributes) {
		fail(EGL_BAD_MATCH);
		return EGL_NO_SURFACE;
	}

	public synchronized boolean eglDestroySurface(EGLDisplay d, EGLSurface surface) {
		return checkDisplay(d);
	}

	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext context) {
		if (EGL_NO_CONTEXT.equals(context)) {
			currentContext.set(null);
			currentSurface.set(null);
			return true;
		}
		if (!checkDisplay(d)) {
			return false;
		}
		if (EGL_NO_SURFACE.equals(draw)) {
			return fail(EGL_BAD_MATCH);
		}
		currentContext.set(context);
		currentSurface.set(draw);
		return true;
	}

	public EGLContext eglGetCurrentContext() {
		EGLContext context = currentContext.get();
		return context != null ? context : EGL_NO_CONTEXT;
	}

	public EGLDisplay eglGetCurrentDisplay() {
		return currentContext.get() != null ? display : EGL_NO_DISPLAY;
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		EGLSurface surface = currentSurface.get();
		return surface != null ? surface : EGL_NO_SURFACE;
	}

	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface surface) {
		if (!checkDisplay(d)) {
			return false;
		}
		if (EGL_NO_SURFACE.equals(surface)) {
			return fail(EGL_BAD_SURFACE);
		}
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface surface, Object pixmap) {
		return fail(EGL_BAD_NATIVE_PIXMAP);
	}

	public synchronized boolean eglQueryContext(EGLDisplay d, EGLContext context, int attribute, int[] value) {
		if (!checkDisplay(d)) {
			return false;
		}
		// In this stub every context attribute reads 0, while a device reports the context's real
		// values, such as its config ID.
		value[0] = 0;
		return true;
	}

	public synchronized boolean eglQuerySurface(EGLDisplay d, EGLSurface surface, int attribute, int[] value) {
		if (!checkDisplay(d)) {
			return false;
		}
		// In this stub every surface attribute, width and height included, reads 0, while a device
		// reports the surface's real size.
		value[0] = 0;
		return true;
	}

	public synchronized String eglQueryString(EGLDisplay d, int name) {
		switch (name) {
		case EGL_VENDOR: return "stand-in";
		case EGL_VERSION: return "1.4 stand-in";
		// Here EGL_EXTENSIONS and every other name not listed give an empty string, while a
		// device's EGL lists its extensions and client APIs.
		default: return "";
		}
	}

	public int eglGetError() {
		Integer code = error.get();
		error.set(null);
		return code != null ? code : EGL_SUCCESS;
	}

	public boolean eglReleaseThread() {
		currentContext.set(null);
		currentSurface.set(null);
		return true;
	}

	public boolean eglWaitGL() {
		return true;
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		return true;
	}
}
