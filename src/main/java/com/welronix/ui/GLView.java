package com.welronix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.welronix.system.ConcreteApplication;
import com.welronix.ui.event.Event;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.util.Size;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view the activity shows. It owns the EGL display, context and window surface; the renderer
 * (the Director's) draws through it on its own thread, and input is handed to the event target as
 * {@link Event}s.
 * <p>
 * The surface callbacks come on the UI thread; validateContext, render, swapBuffers and the
 * teardown methods are called on the render thread, which owns the context.
 */
public class GLView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Draws the frames. Every callback may come before a renderer is set, so GLView checks for
	 * null.
	 */
	public interface Renderer {
		/** The GL context was lost or destroyed: every GL name made in it is gone. */
		void contextLost(GLView view);

		void focusChanged(boolean hasFocus);

		/** The native surface appeared (UI thread). */
		void gainedNativeSurface(GLView view);

		/** Draws one frame and swaps the buffers (render thread). */
		void render(GLView view);

		void surfaceChanged(int width, int height);

		/** A context and window surface are current on the render thread. */
		void surfaceCreated(GLView view);

		/** The native surface is about to go away (UI thread); may block until drawing stopped. */
		void willLoseNativeSurface(GLView view);
	}

	/**
	 * Receives the input events, from the UI thread.
	 */
	public interface EventTarget {
		void queueEvent(Event event);
	}

	/**
	 * Chooses the EGL configuration when the context is created.
	 */
	public interface EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	/**
	 * Longest wait, in milliseconds, between two failed attempts to create the context or surface.
	 */
	private static final int MAX_RECREATE_CONTEXT_DELAY = 500;

	/**
	 * When true, the next attempt to create the context or surface is made without waiting. Set
	 * when a native surface appears, cleared by whoever knows the surface is going away.
	 */
	public boolean resetRecreateContextDelay;

	private int recreateContextDelay;
	private Renderer renderer;
	private EventTarget eventTarget;
	private EGLConfigChooser configChooser;

	private EGL10 egl;
	private EGLDisplay display;
	private EGLConfig config;
	private EGLContext context;
	private EGLSurface surface;
	private GL10 gl;
	/**
	 * A context existed before the current one (or before the one about to be made), so whatever
	 * was loaded into it is gone.
	 */
	private boolean hadContext;
	private boolean contextIsNew;
	private boolean showingInitialScreenImage;
	private boolean touching;

	protected GLView(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * Creates the view and makes it the content of the running application's activity. Call on
	 * the UI thread.
	 */
	public static GLView createAndInstallView() {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		GLView view = new GLView(app);
		app.setContentView(view);
		return view;
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	public void setEventTarget(EventTarget target) {
		this.eventTarget = target;
	}

	/**
	 * The chooser is asked only when a context is created, so it may still be changed until then.
	 */
	public void setConfigChooser(EGLConfigChooser chooser) {
		this.configChooser = chooser;
	}

	/**
	 * The size of the display in pixels; a new object each call.
	 */
	public Size.Int getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Size.Int(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Shows the bitmap in place of the GL surface until the first frame has been swapped.
	 */
	public void setInitialScreenImage(final Bitmap image) {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				showingInitialScreenImage = image != null;
				setBackgroundDrawable(image != null ? new BitmapDrawable(getResources(), image) : null);
			}
		});
	}

	public void showKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				requestFocus();
				getInputMethodManager().showSoftInput(GLView.this, 0);
			}
		});
	}

	public void hideKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
			}
		});
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			post(r);
		}
	}

	/**
	 * Makes sure an EGL display, context and window surface exist and are current on this thread.
	 * A new surface is reported with Renderer.surfaceCreated, after Renderer.contextLost if its
	 * context replaced an earlier one.
	 * 
	 * @return false if no frame can be drawn now (no native surface yet, or EGL failed)
	 */
	public synchronized boolean validateContext() {
		if (surface != null) {
			return true;
		}
		if (resetRecreateContextDelay) {
			resetRecreateContextDelay = false;
			recreateContextDelay = 0;
		}
		if (egl == null) {
			egl = (EGL10) EGLContext.getEGL();
		}
		if (display == null) {
			EGLDisplay d = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (d == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(d, new int[2])) {
				return failedToCreate("eglInitialize");
			}
			display = d;
			config = null;
		}
		if (context == null) {
			if (config == null) {
				config = configChooser.chooseConfig(egl, display);
			}
			EGLContext c = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			if (c == null || c == EGL10.EGL_NO_CONTEXT) {
				return failedToCreate("eglCreateContext");
			}
			context = c;
			gl = (GL10) c.getGL();
			contextIsNew = true;
		}
		EGLSurface s;
		try {
			s = egl.eglCreateWindowSurface(display, config, getHolder(), null);
		} catch (IllegalArgumentException e) {
			// the holder has no valid native surface yet
			s = null;
		}
		if (s == null || s == EGL10.EGL_NO_SURFACE) {
			return failedToCreate("eglCreateWindowSurface");
		}
		if (!egl.eglMakeCurrent(display, s, s, context)) {
			int error = egl.eglGetError();
			egl.eglDestroySurface(display, s);
			if (error == EGL11.EGL_CONTEXT_LOST) {
				cleanUpAfterLostContext();
			}
			return failedToCreate("eglMakeCurrent");
		}
		surface = s;
		recreateContextDelay = 0;
		if (renderer != null) {
			if (contextIsNew && hadContext) {
				renderer.contextLost(this);
			}
			contextIsNew = false;
			hadContext = true;
			renderer.surfaceCreated(this);
		}
		return true;
	}

	/**
	 * Reports the failure, then waits a little longer after each failure in a row so that a
	 * missing surface does not keep the render thread spinning.
	 */
	private boolean failedToCreate(String what) {
		System.err.println("GLView: " + what + " failed, EGL error " + egl.eglGetError());
		if (recreateContextDelay > 0) {
			try {
				wait(recreateContextDelay);
			} catch (InterruptedException e) {
			}
		}
		recreateContextDelay = Math.min(MAX_RECREATE_CONTEXT_DELAY, recreateContextDelay * 2 + 10);
		return false;
	}

	/**
	 * Draws one frame through the renderer.
	 */
	public void render() {
		if (renderer != null) {
			renderer.render(this);
		}
	}

	/**
	 * The GL of the current context; a new object means a new context.
	 */
	public GL10 getGL() {
		return gl;
	}

	/**
	 * Shows the frame just drawn.
	 * 
	 * @return false if the context was lost
	 */
	public synchronized boolean swapBuffers() {
		if (surface == null) {
			return true;
		}
		if (!egl.eglSwapBuffers(display, surface)) {
			int error = egl.eglGetError();
			if (error == EGL11.EGL_CONTEXT_LOST) {
				return false;
			}
			// The native window went away under us; a new surface is made for the next frame.
			System.err.println("GLView: eglSwapBuffers failed, EGL error " + error);
			destroySurface();
			return true;
		}
		if (showingInitialScreenImage) {
			showingInitialScreenImage = false;
			setInitialScreenImage(null);
		}
		return true;
	}

	/**
	 * Drops the lost context and its surface and tells the renderer.
	 */
	public synchronized void cleanUpAfterLostContext() {
		destroySurface();
		destroyContext();
		if (renderer != null && hadContext) {
			hadContext = false;
			renderer.contextLost(this);
		}
	}

	/**
	 * Destroys the window surface and keeps the context.
	 */
	public synchronized void destroySurface() {
		if (surface != null) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, surface);
			surface = null;
		}
	}

	/**
	 * After destroySurface: destroys the context and lets go of the display.
	 */
	public synchronized void terminate() {
		destroySurface();
		destroyContext();
		if (display != null) {
			egl.eglTerminate(display);
			display = null;
			config = null;
		}
	}

	private void destroyContext() {
		if (context != null) {
			egl.eglDestroyContext(display, context);
			context = null;
			gl = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		resetRecreateContextDelay = true;
		if (renderer != null) {
			renderer.gainedNativeSurface(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (renderer != null) {
			renderer.surfaceChanged(width, height);
		}
	}

	/**
	 * The renderer stops drawing first; the EGL surface must be gone before the native one is.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderer != null) {
			renderer.willLoseNativeSurface(this);
		}
		synchronized (this) {
			if (surface != null) {
				egl.eglDestroySurface(display, surface);
				surface = null;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (renderer != null) {
			renderer.focusChanged(hasWindowFocus);
		}
	}

	private void queueEvent(Event event) {
		if (eventTarget != null) {
			eventTarget.queueEvent(event);
		}
	}

	/**
	 * One finger is followed: the first down until its up or cancel. Other pointers are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!touching) {
				return true;
			}
			touching = action == MotionEvent.ACTION_MOVE;
			break;
		default:
			return true;
		}
		if (eventTarget != null) {
			queueEvent(new TouchEvent(event));
		}
		return true;
	}

	/**
	 * Presses and releases are queued; moves are added up and taken once a frame by the Director.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();
			for (int i = 0; i < event.getHistorySize(); i++) {
				x += event.getHistoricalX(i);
				y += event.getHistoricalY(i);
			}
			TrackballEvent.appendMove(event.getEventTime(), event.getMetaState(), x, y);
			return true;
		case MotionEvent.ACTION_DOWN:
			queueEvent(new TrackballEvent(TrackballEvent.CLICK, event.getEventTime(), event.getMetaState(), 0, 0));
			return true;
		case MotionEvent.ACTION_UP:
			queueEvent(new TrackballEvent(TrackballEvent.UNCLICK, event.getEventTime(), event.getMetaState(), 0, 0));
			return true;
		}
		return false;
	}

	/**
	 * Keys are passed on as the character they type, except back ('\u0004'), menu ('\u0095') and
	 * enter or the pad's centre ('\n'), which the scenes test for. The volume keys still reach
	 * the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		char character;
		switch (keyCode) {
		case android.view.KeyEvent.KEYCODE_BACK:
			character = '\u0004';
			break;
		case android.view.KeyEvent.KEYCODE_MENU:
			character = '\u0095';
			break;
		case android.view.KeyEvent.KEYCODE_ENTER:
		case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
			character = '\n';
			break;
		default:
			character = (char) event.getUnicodeChar();
		}
		char alted = (char) event.getUnicodeChar(android.view.KeyEvent.META_ALT_ON);
		queueEvent(new KeyEvent(character, alted, keyCode, event.getEventTime()));
		return !isVolumeKey(keyCode) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		return !isVolumeKey(keyCode) || super.onKeyUp(keyCode, event);
	}

	private static boolean isVolumeKey(int keyCode) {
		return keyCode == android.view.KeyEvent.KEYCODE_VOLUME_UP || keyCode == android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * The soft keyboard sends plain key events.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = EditorInfo.TYPE_NULL;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new BaseInputConnection(this, false);
	}
}
