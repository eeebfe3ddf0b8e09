/*
 * Runs a two-thread game loop: a director thread updates the scene and hands each frame to a
 * render thread that draws it through GLView. The director thread runs queued runnables and
 * dispatches queued input events. It then advances the current scene, any transition, the dialog
 * and the fade overlay with a clamped time step, sets DirectorRenderer's readyToDraw flag and
 * waits on the renderer monitor until the render thread clears it. The render thread validates the
 * EGL context, draws via GLView, which calls back into render(GLView), and handles pause-time
 * surface or context teardown. Nearly all state is static: the renderer monitor guards the frame
 * handoff and GL access, and the sharedInstance monitor guards the pause flags and the incoming
 * event queue. initializeWithApplication must run before start, and scenes are swapped through a
 * stack by pushScene, popScene and replaceScene.
 */
package com.welronix.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.Preferences;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.event.Event;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;
import com.welronix.ui.node.Label;
import com.welronix.ui.objects.Model;
import com.welronix.ui.transition.Transition;
import com.welronix.util.RGBAColor;
import com.welronix.util.Size;

import java.nio.ByteBuffer;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public class Director implements GLView.EventTarget {
	/**
	 * Lives on the "Render Thread" and its monitor is the frame handoff. A caller sets readyToDraw
	 * to true and waits on this object. The render thread draws one frame and sets readyToDraw
	 * back to false, and that change notifies the waiter.
	 */
	private static class DirectorRenderer implements Runnable,
			GLView.Renderer {
		/**
		 * Set when context validation fails; the director thread then skips updates for that
		 * frame, and the screenshot and profile loops retry.
		 */
		private boolean failedToDraw;
		/**
		 * Set by the before-pause runnable while the render thread is parked, and consumed inside
		 * the wait loop of waitUntilReadyToDraw.
		 */
		protected boolean killContext;
		protected boolean killSurface;
		private boolean initialized;
		private boolean readyToDraw;
        /**
         * True only while the render thread is parked in waitUntilReadyToDraw; waitUntilWaiting
         * blocks on it so teardown happens between frames.
         */
        private boolean waiting;
		/**
		 * Set on context loss and consumed by the next surfaceCreated, which marks textures and
		 * VBOs as lost.
		 */
		private boolean needsReloadResources;
		/**
		 * One-shot hook: when present it runs in place of swapBuffers for one frame and is then
		 * cleared.
		 */
		private Runnable postRenderRunnable;

		/**
		 * Announces that the render thread is idle, then sleeps until a frame is requested. After
		 * each wakeup it carries out any kill request and finally reports whether a usable context
		 * exists. If readyToDraw is already true on entry, the loop is skipped and pending kill
		 * flags wait for a later call.
		 */
		private boolean waitUntilReadyToDraw() {
			boolean needsContext = !this.readyToDraw;
            synchronized (this) {
                this.waiting = true;
                this.notifyAll();
                while (needsContext) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    needsContext = !this.readyToDraw;
                    // A context kill tears down both the surface and the EGL display; a surface
                    // kill keeps the context. Each flag is cleared once acted on, so the request
                    // runs only once.
                    if (this.killContext) {
                        glView.destroySurface();
                        glView.terminate();
                        this.killContext = false;
                    } else if (this.killSurface) {
                        glView.destroySurface();
                        this.killSurface = false;
                    }
                }
                // The result decides whether run() draws or marks failedToDraw, and
                // validateContext may recreate what a kill destroyed.
                boolean contextOK = Director.glView.validateContext();
                this.waiting = false;
                this.notifyAll();
                return contextOK;
            }
		}

        /**
         * Used by the pause runnable and willLoseNativeSurface so that they act only once the
         * render thread has finished its frame and is parked.
         */
        private synchronized void waitUntilWaiting() {
            while (!this.waiting)
                try {
                    wait();
                } catch (InterruptedException e) {
                }
        }

		/**
		 * Draw order is back to front: the transition, which draws instead of the scene while one
		 * is active, then the dialog, the fade overlay and last the FPS label. The label is
		 * created on the first frame drawn with showFPS on.
		 */
		private void render(GL10 gl) {
			if (Director.currentTransition != null)
				Director.currentTransition.render(gl);
			else
				Director.scene.render(gl);
			if (Director.dialog != null)
				Director.dialog.render(gl);
			fadeView.render(gl);
			if (Director.showFPS) {
				if (fpsLabel == null)
					fpsLabel = new Label("--.- fps");
				fpsLabel.render(gl);
			}
		}

		/**
		 * Only marks the loss; textures and VBOs are invalidated later, in surfaceCreated, once a
		 * new surface exists.
		 */
		@Override
		public void contextLost(GLView view) {
			this.needsReloadResources = true;
		}

		/**
		 * The flags match only when pausedDueToInactivity is out of date. For example, losing
		 * focus while the flag is false sets it to true and wakes the director thread, which then
		 * blocks in its pause loop.
		 */
		@Override
		public void focusChanged(boolean hasFocus) {
			synchronized (sharedInstance) {
				if (Director.pausedDueToInactivity == hasFocus) {
					Director.pausedDueToInactivity = (!hasFocus);
					sharedInstance.notifyAll();
				}
			}
		}

		/**
		 * Clears the pause set by willLoseNativeSurface and wakes the director thread waiting in
		 * its pause loop.
		 */
		@Override
		public void gainedNativeSurface(GLView view) {
			synchronized (sharedInstance) {
				if (Director.pausedDueToNoSurface) {
					Director.pausedDueToNoSurface = false;
					sharedInstance.notifyAll();
				}
			}
		}

		/**
		 * Called by GLView.render on the render thread while the renderer monitor is held. A
		 * different GL object means a new context, so Texture2D and VertexBufferObject are rebound
		 * and the GL defaults are rebuilt. Deferred texture and VBO uploads happen here because
		 * this thread owns the context.
		 */
		@Override
		public void render(GLView view) {
			GL10 viewGl = view.getGL();
			if (gl != viewGl) {
				gl = viewGl;
				Texture2D.initializeWithGL(viewGl);
				VertexBufferObject.setGL(viewGl);
				reinitializeGLDefaults = true;
			}
			if (reinitializeGLDefaults)
				Director.initializeGLDefaults();
			Texture2D.realizeDeferredLoadTextures();
			VertexBufferObject.realizeDeferredLoadVBOs();
			render(view.getGL());
			// Screenshots and profiling install a runnable, which runs instead of the swap.
			// glReadPixels or glFinish therefore see the frame just drawn, and that frame is never
			// presented.
			if (this.postRenderRunnable != null) {
				this.postRenderRunnable.run();
				this.postRenderRunnable = null;
			} else if (!view.swapBuffers()) {
				System.out.println("detected context loss when swapping buffers");
				view.cleanUpAfterLostContext();
			}
		}

		/**
		 * The outer loop restarts the inner drawing loop after any Throwable until the application
		 * declines to continue. The inner loop itself never exits normally.
		 */
		@Override
		public void run() {
            synchronized (this) {
    			this.waiting = true;
                Director.glView.validateContext();    // make sure an OpenGL context exists before the rendering loop
    			this.waiting = false;
            }
			while (true) {

				try {
					while (true) {
						synchronized (this) {
							if (waitUntilReadyToDraw()) {
								this.failedToDraw = false;
								Director.glView.render();
							} else
								this.failedToDraw = true;
							// Cleared even after a failed validation, so the waiting director
							// thread always wakes and can read failedToDraw.
							setReadyToDraw(false);
						}
					}
				} catch (Throwable t) {
					if ((t instanceof OutOfMemoryError)) {
						System.err
								.println("Application out of memory. Dumping texture cache.");
						Texture2D.dumpCacheContents();
					}
					if (!ConcreteApplication
							.getConcreteApplication()
							.shouldContinueAfterUnhandledException(t)) {
						break;
					}
				}
			}
		}

		/**
		 * Notifies only on a real change, which wakes either the render thread (true) or the
		 * waiting caller (false).
		 */
		public void setReadyToDraw(boolean ready) {
			synchronized (this) {
				if (this.readyToDraw != ready) {
					this.readyToDraw = ready;
					notifyAll();
				}
			}
		}

		/**
		 * Unsynchronized, but both callers hold the renderer monitor. render(GLView) reads it
		 * under the same monitor because run() draws inside synchronized(this).
		 */
		public void setRunPostRender(Runnable runnable) {
			this.postRenderRunnable = runnable;
		}

		@Override
		public void surfaceChanged(int width, int height) {
			Director.reinitializeGLDefaults = true;
		}

		/**
		 * Setting initialized releases the director thread's startup wait in start(). If a context
		 * was lost earlier, the destroyContextOnDeactivate preference is switched on and
		 * persisted, and all textures and VBOs are marked lost so they reload.
		 */
		@Override
		public void surfaceCreated(GLView view) {
			synchronized (this) {
				this.initialized = true;
                this.notifyAll();
			}
			if (this.needsReloadResources) {
				Director
						.setPreventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive(true);
				Texture2D.contextLost();
				VertexBufferObject.contextLost();
				this.needsReloadResources = false;
			}
		}

		/**
		 * Pauses the director thread, then blocks until the render thread is parked. No notify is
		 * needed because the director only waits while it is paused.
		 */
		@Override
		public void willLoseNativeSurface(GLView view) {
			synchronized (sharedInstance) {
				Director.pausedDueToNoSurface = true;
			}
            waitUntilWaiting();
		}
	}

	/**
	 * Bit flags, combined in setScreenOrientation; LANDSCAPE (16) and PORTRAIT (32) are masked off
	 * to leave the direction bits.
	 */
	public static final int ORIENTATION_UP = 1;
	public static final int ORIENTATION_RIGHT = 2;
	public static final int ORIENTATION_LEFT = 8;
	public static final int ORIENTATION_LANDSCAPE = 16;
	public static final int ORIENTATION_PORTRAIT = 32;

	/**
	 * Seconds of accumulated real frame time between FPS recalculations.
	 */
	private static final float FPS_CALCULATION_INTERVAL = 1.0F;
	private static View fadeView;
	private static DialogView dialog = null;

	private static GLView glView;
	private static GLConfiguration chooser;
	private static boolean fadeInProgress = false;
	private static boolean preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive = false;

	/**
	 * frameCount and timeSinceFrameCountStart feed both the FPS readout and the frame-rate
	 * limiter, and both reset every interval.
	 */
	private static int frameCount = 0;
	private static float lastFPS = 0.0F;
	private static Label fpsLabel = null;

	private static Transition currentTransition;
	private static Scene scene;
	/**
	 * Holds only the scenes beneath the current one; the current scene is never on the stack.
	 */
	private static Stack<Scene> sceneStack = new Stack();
	private static float timeSinceFrameCountStart;
	/**
	 * Package-visible; reassigned by the render thread whenever the view hands out a different GL
	 * object.
	 */
	static GL10 gl;
	/**
	 * Its monitor guards the four pause flags and eventQueueSwap, and the director thread waits on
	 * it while paused.
	 */
	private static Director sharedInstance;
	private static Thread directorThread;
	private static Thread rendererThread;
	private static DirectorRenderer renderer;
	/**
	 * The director pauses while any of these four is true; isPaused checks all four.
	 */
	private static boolean paused;
	private static boolean pausedDueToNoSurface;
	private static boolean pausedDueToInactivity;
	private static boolean pausedDueToOSRequest;
	private static boolean running;
	/**
	 * Double-buffered: runOnMainThread appends here, and runScheduledRunnables swaps the two
	 * vectors before running.
	 */
	private static Vector<Runnable> scheduledRunnables = new Vector();
	private static Vector<Runnable> newScheduledRunnables = new Vector();
	/**
	 * Zero means the next frame's dt is 0; it is set after a pause and by skipNextUpdate.
	 */
	private static long lastFrameStart = 0L;
	/**
	 * Upper clamp on dt, about 1/15 second, so a long stall advances the scene by at most that
	 * much.
	 */
	private static float maximumDT = 0.06666667F;
	/**
	 * Zero or less disables the frame-rate limiter.
	 */
	private static float targetFrameRate;
	private static boolean showFPS;
	private static boolean reinitializeGLDefaults = false;
	private static int restrictToOrientation;
	private static OpenGLStateStack openGLStateStack = new OpenGLStateStack();

	/**
	 * Mutable: validateWidthAndHeight and setScreenOrientation swap its width and height in place.
	 */
	public static Size.Int screenSize;
	/**
	 * Width goes in the high 16 bits and height in the low 16 bits; for example, 480x320 packs to
	 * 0x01E00140.
	 */
	public static final int SCENE_240X160 = makeScreenSize(240, 160);
	public static final int SCENE_240X240 = makeScreenSize(240, 240);
	public static final int SCENE_240X260 = makeScreenSize(240, 260);
	public static final int SCENE_320X240 = makeScreenSize(320, 240);
	public static final int SCENE_480X320 = makeScreenSize(480, 320);
	public static final int SCENE_240X320 = makeScreenSize(240, 320);
	public static final int SCENE_480X360 = makeScreenSize(480, 360);

	/**
	 * Producers append to eventQueueSwap under sharedInstance, and dispatchEvents swaps the two
	 * vectors and drains the other one.
	 */
	private static Vector<Event> eventQueue = new Vector();
	private static Vector<Event> eventQueueSwap = new Vector();

	/**
	 * Only initStatics creates the single instance, which serves as event target and pause
	 * monitor.
	 */
	private Director() {
	}

	public static void clearSceneStack() {
		sceneStack.removeAllElements();
	}

	/**
	 * Looks only at the stacked scenes beneath the current one, so the current scene yields false
	 * unless it is also stacked.
	 */
	public static boolean containsScene(Scene scene) {
		return sceneStack.search(scene) != -1;
	}

	public static Texture2D createTextureFromScreenshot() {
		return createTextureFromScreenshot(0, 0, screenSize.width, screenSize.height);
	}

	/**
	 * Holds the renderer monitor throughout, so the director thread cannot update or draw
	 * meanwhile. It picks the read format, installs a reader to run after the next render, drives
	 * frames until one draws, then flips the rows into a power-of-two buffer.
	 */
	public static Texture2D createTextureFromScreenshot(final int x,
			final int y, final int width, final int height) {
		int pixelsUsed;
		synchronized (renderer) {

			// figure out what parameters to use for grabbing the screen
			int[] gettingTemp = new int[1];
			gl.glGetIntegerv(GL10.GL_IMPLEMENTATION_COLOR_READ_FORMAT_OES,
					gettingTemp, 0);
			int format = gettingTemp[0];
			gl.glGetIntegerv(GL10.GL_IMPLEMENTATION_COLOR_READ_TYPE_OES,
					gettingTemp, 0);
			int type = gettingTemp[0];
			// Unrecognized types fall back to RGBA unsigned bytes at 4 bytes per pixel; the three
			// 16-bit packed types use 2.
			switch(type) {
				case GL10.GL_UNSIGNED_BYTE:
					switch(format) {
						case GL10.GL_RGBA:
							pixelsUsed = 4;
							break;
						case GL10.GL_RGB:
							pixelsUsed = 3;
							break;
					default:
						System.err.println("Unexpected format for GL_UNSIGNED_BYTE: "+format);
						pixelsUsed = 4;
						format = GL10.GL_RGBA;
						break;
					}
					break;
				case GL10.GL_UNSIGNED_SHORT_4_4_4_4:
				case GL10.GL_UNSIGNED_SHORT_5_5_5_1:
				case GL10.GL_UNSIGNED_SHORT_5_6_5:
					pixelsUsed = 2;
					break;
				default:
					type = GL10.GL_UNSIGNED_BYTE;
					format = GL10.GL_RGBA;
					pixelsUsed = 4;
			}

			// ask the DirectorRenderer to copy what's on the screen into buffer
			// after its next render
			gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);
			// With a pack alignment of 1 the rows are tightly packed. For example, a 101-pixel RGB
			// row is 303 bytes, and a 100x50 RGBA grab needs 20000 bytes.
			final byte[] pixels = new byte[width * height * pixelsUsed];
			final ByteBuffer buffer = ByteBuffer.wrap(pixels);
			final int formatToUse = format;
			final int typeToUse = type;
			renderer.setRunPostRender(new Runnable() {
				public void run() {
					gl.glFinish();
					// GL's origin is bottom-left and y here counts from the top. With a screen
					// height of 320, y=10 and height=100, the read starts at row 210.
					gl.glReadPixels(x, screenSize.height - height - y,
							width, height, formatToUse, typeToUse, buffer);
				}

			});

			// wait for the render thread to provide it to us
			do {
				// wait() releases the renderer monitor so the render thread can draw. A failed
				// attempt never calls render, so the reader stays installed for the next try.
				renderer.setReadyToDraw(true);
				try {
					renderer.wait();
				} catch (InterruptedException e) {
				}
			} while (renderer.readyToDraw || renderer.failedToDraw);


			// flip the screenshot vertically, since OpenGL returns the rows
			// bottom-up; otherwise the texture would be upside down

			int textureWidth = nextPowerOfTwo(width);
			// For example, a 100x50 grab becomes a 128x64 texture; the extra columns and rows stay
			// zero.
			int textureHeight = nextPowerOfTwo(height);
			int sourceRowSize = width * pixelsUsed;
			int targetRowSize = textureWidth * pixelsUsed;
			byte[] textureData = new byte[textureHeight * targetRowSize];
			int sourceRow = 0;

			// Source row 0 is the bottom screen row, so it lands in target row height-1, flipping
			// the image into top-down order.
			for (int row = 0; row < height; row++) {
				System.arraycopy(pixels, sourceRow, textureData, (height - row
						- 1)
						* targetRowSize, sourceRowSize);
				sourceRow += sourceRowSize;
			}

			// set the pixel storage back the way it was, then create the
			// texture
			gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 4);
			return Texture2D.createThrowawayTextureFromData(textureData, width, height, textureWidth, textureHeight, format, type);
		}
	}

	/**
	 * Any pending trackball move is queued first; queueEvent drops it if null. The queues are
	 * swapped under lock, so input threads keep appending while dispatch runs unlocked. A visible
	 * dialog receives every event instead of the scene.
	 */
	private static void dispatchEvents() {
		sharedInstance.queueEvent(TrackballEvent.dispatchAppendedMove());
		Vector swap;
		synchronized (sharedInstance) {
			swap = eventQueue;
			eventQueue = eventQueueSwap;
			eventQueueSwap = swap;
		}
		int count = eventQueue.size();
		View target = dialog != null ? dialog : scene;
		for (int i = 0; i < count; i++)
			eventQueue.elementAt(i).dispatch(target);
		eventQueue.removeAllElements();
	}

	/**
	 * Fades the overlay from opaque to transparent over fadeTime, then hides it and re-enables
	 * interaction on the scene. A fadeTime of zero or less does this at once.
	 */
	public static void fadeIn(float fadeTime) {
		fadeView.finishAllActions();
		if (fadeTime > 0.0F) {
			fadeInProgress = true;
			fadeView.visible = true;
            fadeView.setOpacity(1F);
			fadeView.addAction(new SequenceAction(new FadeToAction(fadeTime,
					fadeView, 0.0F), new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					fadeInProgress = false;
					fadeView.visible = false;

					Director.scene.setInteractionEnabled(true);
				}

			})));
		} else {
            fadeView.removeAllActions();
			fadeView.visible = false;
			fadeInProgress = false;
			Director.scene.setInteractionEnabled(true);
		}
	}

	/**
	 * Fades the overlay from transparent to opaque in the given color and disables interaction
	 * meanwhile. The completion callback restores the earlier interaction state, runs runWhenDone,
	 * then disables interaction on whatever scene is current then. If runWhenDone replaced the
	 * scene, the new scene stays non-interactive until fadeIn. The immediate branch leaves
	 * interaction unchanged.
	 */
	public static void fadeOut(float fadeTime, RGBAColor color,
			final Runnable runWhenDone) {
		fadeView.finishAllActions();

		fadeView.visible = true;
		fadeView.setBackgroundColor(color);

		if (fadeTime > 0.0F) {
            fadeInProgress = true;
            fadeView.setOpacity(0.0F);
            FadeToAction fadeTo = new FadeToAction(fadeTime, fadeView,
					1.0F);
			final boolean interactionWasEnabled = Director.scene
					.isInteractionEnabled();
			Director.scene.setInteractionEnabled(false);
			CallFunctionAction calledWhenDone = new CallFunctionAction(new Runnable() {
				@Override
				public void run() {
					Director.scene
							.setInteractionEnabled(interactionWasEnabled);
					if (runWhenDone != null) {
						runWhenDone.run();
					}
					Director.scene.setInteractionEnabled(false);
				}

			});
			fadeView.addAction(new SequenceAction(fadeTo, calledWhenDone));
		} else {
			fadeView.removeAllActions();
			fadeView.setOpacity(1.0F);
			if (runWhenDone != null)
				runWhenDone.run();
		}
	}

	/**
	 * Updated about once per second by the director loop.
	 */
	public static float getActualFramerate() {
		return lastFPS;
	}

	public static int getActualStencilBits() {
		return chooser.getActualValue(EGL10.EGL_STENCIL_SIZE);
	}

	public static Scene getCurrentScene() {
		return scene;
	}

	public static DialogView getDialog() {
		return dialog;
	}

	public static Director getDirector() {
		return sharedInstance;
	}

	public static float getMaxFrameRate() {
		return targetFrameRate;
	}

	/**
	 * The chooser is created lazily here and in setNeeds3D and setRequiredStencilBits, so these
	 * may run before initializeWithApplication.
	 */
	public static int getRendererClass() {
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		return chooser.rendererClass;
	}

	/**
	 * Uses the same packing as the SCENE_ constants, so the result can be compared with them
	 * directly.
	 */
	public static int getScreenSize() {
		return makeScreenSize(getDirector().getScreenWidth(), getDirector()
				.getScreenHeight());
	}

	public static OpenGLStateStack getStateStack() {
		return openGLStateStack;
	}

	/**
	 * Equal to getCurrentScene because the current scene is never on the stack.
	 */
	public static Scene getTopScene() {
		return getCurrentScene();
	}

	protected static void handleError(String message) {
		throw new RuntimeException(message);
	}

	public static boolean hasPhysicalKeyboard() {
		Resources resources = ConcreteApplication
				.getConcreteApplication().getResources();
		return resources.getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	public static void hideDialog() {
		dialog = null;
	}

	public static void hideKeyboard() {
		if (glView != null)
			glView.hideKeyboard();
	}

	/**
	 * Restores the persisted destroyContextOnDeactivate choice that decides between killing the
	 * context and killing the surface on pause.
	 */
	private static void initStatics() {
		sharedInstance = new Director();
		preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive = Preferences
				.getSharedPreferences().getBoolean(
						"destroyContextOnDeactivate");
	}

	/**
	 * Clears the state stack and pushes a single base state. It sets a full-screen viewport, 2D
	 * projection, blending on, culling, lighting and depth test off, and depth writes on. It also
	 * sets up light 0, normal rescaling, color material and modulated textures. Every render after
	 * a pause, a surface change or a new GL object reruns it.
	 */
	private static void initializeGLDefaults() {
		reinitializeGLDefaults = false;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		openGLStateStack.removeAllStates();

		openGLStateStack.push(gl, new OpenGLState(new OpenGLState.Changer[] {
				new OpenGLState.ViewportChanger(0, 0, screenSize.width,
						screenSize.height),
				new OpenGLState.ProjectionChanger() {
					public void setProjection(GL10 gl) {
						gl.glLoadIdentity();
						// Top and bottom are passed as 0 and height, so y grows downward: (0,0) is
						// the top-left pixel.
						gl.glOrthof(0.0F, screenSize.width, screenSize.height,
								0.0F, -1.0F, 1.0F);
					}
				}, new OpenGLState.ScissorChanger(null, false, false),
				new OpenGLState.BlendingChanger(true),
				new OpenGLState.BlendingModeChanger(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA),
				new OpenGLState.CullFacesChanger(false),
				new OpenGLState.CullFaceModeChanger(GL10.GL_BACK),
				new OpenGLState.LightingChanger(false),
				new OpenGLState.DepthMaskChanger(true),
				new OpenGLState.DepthTestChanger(false),
				new OpenGLState.DepthFuncChanger(GL10.GL_LESS) }));
		// Dithering is turned off for the software renderer class or when no depth buffer was
		// requested.
		if ((chooser.rendererClass == GLConfiguration.RENDERER_CLASS_SOFTWARE) || (!chooser.needDepthBuffer))
			gl.glDisable(GL10.GL_DITHER);
		// Lighting stays off in the base state; code that enables lighting gets this
		// half-intensity ambient and diffuse light 0.
		gl.glEnable(GL10.GL_LIGHT0);
		float[] ambientLightValue = { 0.5F, 0.5F, 0.5F, 1.0F };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLightValue, 0);
		float[] diffuseLightValue = { 0.5F, 0.5F, 0.5F, 1.0F };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLightValue, 0);
		gl.glEnable(GL10.GL_RESCALE_NORMAL);
		gl.glDisable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * Must run once before start(). It creates the singleton and view, sets texture cache byte
	 * limits by screen size, configures textures, VBOs and models from the chooser, and registers
	 * the lifecycle hooks. Screens with either side over 480 get 18M and 20M byte limits, others
	 * 11M and 13M.
	 */
	public static void initializeWithApplication(ConcreteApplication app) {
		initStatics();

		glView = GLView.createAndInstallView();
		glView.setRenderer(renderer);
		glView.setEventTarget(sharedInstance);
		hideKeyboard();
		screenSize = glView.getScreenSize();
		if ((screenSize.width > 480) || (screenSize.height > 480)) {
			Texture2D.setAutoDeleteUnusedTexturesByteLimit(18000000);
			Texture2D.setAutoGCAndDeleteUnusedTexturesByteLimit(20000000);
		} else {
			Texture2D.setAutoDeleteUnusedTexturesByteLimit(11000000);
			Texture2D.setAutoGCAndDeleteUnusedTexturesByteLimit(13000000);
		}
		if (chooser == null)
			chooser = ConfigChooser.create();
		glView.setConfigChooser(chooser);
		Texture2D.setFilter(chooser.textureFilter);
		VertexBufferObject.setVBOEnabled(chooser.vbosEnabled);
		Model.USE_FLOAT_VERTICES_AND_BYTE_NORMALS = chooser.useFloatVerticesAndByteNormals;

		// Forces landscape metrics, with width at least height, until setScreenOrientation changes
		// them.
		validateWidthAndHeight();

		fadeView = new View();

		// On pause, the director thread is blocked first. The hook then waits for the render
		// thread to park, requests a context or surface kill according to the persisted choice,
		// and wakes the render thread to carry it out.
		app.runBeforePause(new Runnable() {
			@Override
			public void run() {
				Director.pausedDueToOSRequest = true;
				Director.renderer.waitUntilWaiting();
				synchronized (Director.renderer) {
					if (Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
						Director.renderer.killContext = true;
					} else {
						Director.renderer.killSurface = true;
					}
					Director.renderer.notifyAll();
				}
				Director.glView.resetRecreateContextDelay = false;
			}

		});
		// Clears the OS pause and wakes the director thread, which resumes if no other pause
		// reason remains.
		app.runBeforeResume(new Runnable() {
			@Override
			public void run() {
				synchronized (Director.sharedInstance) {
					Director.pausedDueToOSRequest = false;
					Director.sharedInstance.notifyAll();
				}
			}

		});
		// The director loop exits at its next check of running.
		app.runBeforeShutdown(new Runnable() {
			@Override
			public void run() {
				Director.running = false;
			}

		});
	}

	public static boolean isFadeInProgress() {
		return fadeInProgress;
	}

	public static boolean isLandscape() {
		return screenSize.width > screenSize.height;
	}

	/**
	 * True on either engine thread: the director thread or the render thread.
	 */
	public static boolean isMainThread() {
		Thread current = Thread.currentThread();
		return (current == directorThread) || (current == rendererThread);
	}

	public static boolean isOrientationUpPortrait() {
		return isTouchScreen();
	}

	/**
	 * Logs the active reasons on every call, including each wakeup of the pause loop.
	 */
	private static boolean isPaused() {
		String str = "pausing because: ";
		if (paused)
			str = str + "manually paused, ";
		if (pausedDueToNoSurface)
			str = str + "no surface, ";
		if (pausedDueToInactivity)
			str = str + "app not in foreground, ";
		if (pausedDueToOSRequest)
			str = str + "OS requested activity pause";
		if (str.length() > "pausing because: ".length())
			System.out.println(str);
		return (paused) || (pausedDueToNoSurface)
				|| (pausedDueToInactivity) || (pausedDueToOSRequest);
	}

	public static boolean isPortrait() {
		return screenSize.height > screenSize.width;
	}

	public static boolean isQwerty() {
		return true;
	}

	public static boolean isRendererThread() {
		return Thread.currentThread() == rendererThread;
	}

	public static boolean isTouchScreen() {
		return true;
	}

	/**
	 * Keeps only the low 16 bits of each side, so sides of 65536 or more wrap around.
	 */
	private static int makeScreenSize(int width, int height) {
		return (width & 0xFFFF) << 16 | height & 0xFFFF;
	}

	/**
	 * Finds the smallest i with (size-1)>>i equal to zero. For 100, 99>>7 is the first zero,
	 * giving 128. For 64, 63>>6 is zero, giving 64. Sizes below 2 give 1.
	 */
	private static int nextPowerOfTwo(int size) {
		if (size < 2)
			return 1;
		int tmp = size - 1;
		for (int i = 0; i < 32; i++) {
			if (tmp >> i == 0) {
				return 1 << i;
			}
		}
		return 1;
	}

	public static Scene popScene() {
		return popScene(null);
	}

	/**
	 * An empty stack finishes the application and returns null. Otherwise the stacked scene is
	 * brought back through replaceScene and the scene that was showing is returned, and it is not
	 * kept anywhere.
	 */
	public static Scene popScene(Transition transition) {
		if (sceneStack.size() == 0) {
			ConcreteApplication.getConcreteApplication().finish();
			return null;
		}
		Scene topScene = sceneStack.pop();
		Scene result = Director.scene;
		replaceScene(topScene, transition);
		return result;
	}

	/**
	 * Returns frames per second over the timed frames. Each frame's post-render hook replaces the
	 * swap, so nothing is shown while it runs. Two warm-up frames come first, and only the last
	 * timed frame calls glFinish and records the end. For example, 60 frames in 1500 ms returns
	 * 40. With frames at 0, the end time is left from warm-up and precedes startTime, so elapsed
	 * is negative and 1000 is returned.
	 */
	public static float profile(int frames) {
		final long[] endTime = new long[1];
		final boolean[] finish = new boolean[1];
		Runnable postRender = new Runnable() {
			@Override
			public void run() {
				if (finish[0]) {
					gl.glFinish();
					endTime[0] = System.currentTimeMillis();
				}
			}
		};

		long startTime;
		synchronized (renderer) {
			for (int i = 0; i < 2; i++) {
				finish[0] = true;
				do {
					// Reinstalled on every attempt because a successful render consumes the hook.
					renderer.setRunPostRender(postRender);
					renderer.setReadyToDraw(true);
					try {
						renderer.wait();
					} catch (InterruptedException e) {
					}
				} while (renderer.readyToDraw || renderer.failedToDraw);
			}

			finish[0] = false;
			startTime = System.currentTimeMillis();
			for (int i = 0; i < frames; i++) {
				finish[0] = (i == frames - 1);
				do {
					renderer.setRunPostRender(postRender);
					renderer.setReadyToDraw(true);
					try {
						renderer.wait();
					} catch (InterruptedException e) {
					}
				} while (renderer.readyToDraw || renderer.failedToDraw);
			}
		}
		float elapsed = endTime[0] - startTime;
		if (elapsed > 0F) {
			return frames * 1000F / elapsed;
		} else {
			return 1000F;
		}
	}

	public static void pushScene(Scene newScene) {
		pushScene(newScene, null);
	}

	/**
	 * A null current scene is not pushed, so the stack holds only real scenes.
	 */
	public static void pushScene(Scene newScene, Transition transition) {
		if (scene != null) {
			sceneStack.addElement(scene);
		}
		replaceScene(newScene, transition);
	}

	public static void replaceScene(Scene newScene) {
		replaceScene(newScene, null);
	}

	/**
	 * Does nothing when newScene is already current. Pending touches are cancelled. Without a
	 * transition the appear and disappear callbacks fire at once. With one, the scenes are handed
	 * to it and the director loop delivers sceneDidDisappear and sceneDidAppear when it reports
	 * done. Assigning currentTransition also drops any transition still running, and its done
	 * callbacks are never made.
	 */
	public static void replaceScene(Scene newScene,
			Transition transition) {
		if (newScene != scene) {
			sharedInstance.queueEvent(TouchEvent.cancelAllTouches());
			boolean useTransition = transition != null;
			currentTransition = transition;
			if (scene != null) {
				scene.sceneWillDisappear(useTransition);
				scene.resignKey();
				if (!useTransition) {
					scene.sceneDidDisappear(false);
				} else {
					transition.setOutScene(scene);
				}
			}
			scene = newScene;
			if (scene != null) {
				scene.sceneWillAppear(useTransition);
				scene.becomeKey();
				if (!useTransition) {
					scene.sceneDidAppear(false);
				} else {
					transition.setInScene(scene);
				}
			}
		}
	}

	/**
	 * The runnable runs on the director thread at the start of the next frame whose previous draw
	 * did not fail, before events are dispatched.
	 */
	public static void runOnMainThread(Runnable runnable) {
		synchronized (scheduledRunnables) {
			scheduledRunnables.addElement(runnable);
		}
	}

	/**
	 * Creates the renderer and its thread only once; later calls find both set.
	 */
	private static void runRenderThread() {
		synchronized (sharedInstance) {
			if (renderer == null) {
				renderer = new DirectorRenderer();
				glView.setRenderer(renderer);
			}
			if (rendererThread == null) {
				rendererThread = new Thread(renderer, "Render Thread");
				rendererThread.start();
			}
		}
	}

	/**
	 * The vectors are swapped first, so runnables queued while the batch runs land in the other
	 * vector and run on the next frame.
	 */
	private static void runScheduledRunnables() {
		int count;
		int i = 0;
		synchronized (scheduledRunnables) {
			Vector swap = scheduledRunnables;
			scheduledRunnables = newScheduledRunnables;
			newScheduledRunnables = swap;
			count = newScheduledRunnables.size();
			while (i < count) {
				newScheduledRunnables.elementAt(i).run();
				i++;
			}
			newScheduledRunnables.removeAllElements();
		}
	}

	public static void setDialog(DialogView dialogView) {
		dialog = dialogView;
	}

	public static void setInitialScreenImage(Bitmap image) {
		glView.setInitialScreenImage(image);
	}

	/**
	 * Restarts the counters so the limiter measures from now and does not sleep off time owed at
	 * the old rate.
	 */
	public static void setMaxFrameRate(float frameRate) {
		targetFrameRate = frameRate;
		timeSinceFrameCountStart = 0.0F;
		frameCount = 0;
	}

	public static void setMaximumDT(float dt) {
		maximumDT = dt;
	}

	/**
	 * Also affects initializeGLDefaults, which disables dithering when no depth buffer is
	 * requested.
	 */
	public static void setNeeds3D(boolean needs3D) {
		if (chooser == null) {
			chooser = ConfigChooser.create();
		}
		chooser.needDepthBuffer = needs3D;
	}

	/**
	 * Persists and saves the preference only when the value actually changes.
	 */
	private static void setPreventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive(
			boolean prevent) {
		if (prevent != Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive) {
			if (prevent) {
				System.out
						.println("Activating hack to always destroy context on pausing to prevent lost contexts from leaking.");
			}
			Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive = prevent;
			Preferences
					.getSharedPreferences()
					.set("destroyContextOnDeactivate",
							Director.preventTexturesFromLeakingOnContextLostByDestroyingContextBeforeItIsLostHackActive);
			Preferences.getSharedPreferences().savePreferences();
		}
	}

	public static void setRequiredStencilBits(int bits) {
		if (chooser == null)
			chooser = ConfigChooser.create();
		chooser.needStencilBits = bits;
	}

	/**
	 * Zero is rejected. The direction is what remains after masking off LANDSCAPE and PORTRAIT,
	 * and isOrientationUpPortrait is always true here. ORIENTATION_RIGHT on 320x480 takes the
	 * first branch and becomes 480x320. ORIENTATION_UP on 480x320 takes the second branch and
	 * becomes 320x480.
	 */
	public static void setScreenOrientation(int orientation) {
		if (orientation == 0) {
			throw new IllegalArgumentException("Invalid orientation specified.");
		}

		restrictToOrientation = orientation;
		int direction = restrictToOrientation & ~(ORIENTATION_LANDSCAPE | ORIENTATION_PORTRAIT);
		if (((restrictToOrientation & ORIENTATION_PORTRAIT) == 0)
				&& (((direction == ORIENTATION_UP) && (!isOrientationUpPortrait())) || (((direction & ORIENTATION_UP) == 0) && (isOrientationUpPortrait())))) {
			if (screenSize.width < screenSize.height) {
				int temp = screenSize.width;
				screenSize.width = screenSize.height;
				screenSize.height = temp;
			}
		} else if (((restrictToOrientation & ORIENTATION_LANDSCAPE) == 0)
				&& (((direction == ORIENTATION_UP) && (isOrientationUpPortrait()))
						|| (((direction & ORIENTATION_UP) == 0) && (!isOrientationUpPortrait())))
				&& (screenSize.height < screenSize.width)) {
			int temp = screenSize.width;
			screenSize.width = screenSize.height;
			screenSize.height = temp;
		}
	}

	public static void setShowFPS(boolean show) {
		showFPS = show;
	}

	public static void showKeyboard() {
		if (glView != null)
			glView.showKeyboard();
	}

	/**
	 * Does nothing while already running. The new thread starts the render thread and waits until
	 * surfaceCreated sets initialized, then loops one frame per pass until running is cleared.
	 */
	public static void start() {
		if (!running) {
			running = true;
			directorThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Director.runRenderThread();
					synchronized (Director.renderer) {
						while (!Director.renderer.initialized) {
							try {
								Director.renderer.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					while (Director.running) {
						try {
							float dt;
							float realDT;
							// While paused, the scene is paused and the thread blocks on
							// sharedInstance. On resume, lastFrameStart is zeroed so the first dt
							// is 0, and GL defaults are rebuilt.
							if (Director.isPaused()) {
								System.out.println("paused!");
								if (Director.scene != null) {
									Director.scene.pause();
								}

								synchronized (Director.sharedInstance) {
									while (Director.isPaused()) {
										try {
											Director.sharedInstance.wait();
										} catch (InterruptedException e) {
										}
									}
								}
								Director.lastFrameStart = 0L;
								Director.reinitializeGLDefaults = true;
								if (Director.scene != null) {
									Director.scene.resume();
								}
								System.out.println("resuming...");
							}
							// The whole update runs under the renderer monitor, and the render
							// thread draws under the same monitor, so a frame is never drawn
							// mid-update.
							synchronized (Director.renderer) {
								// After a failed draw the update, runnables and events are skipped
								// and realDT is 0, so only the draw is retried.
								if (Director.renderer.failedToDraw) {
									realDT = 0F;
								} else {
									Director.runScheduledRunnables();
									Director.dispatchEvents();
									long now = System.currentTimeMillis();
									if (Director.lastFrameStart > 0L) {
										realDT = (now - Director.lastFrameStart) / 1000.0F;
										// For example, a 200 ms gap gives realDT 0.2 but dt is
										// clamped to about 0.0667.
										if (realDT > Director.maximumDT)
											dt = Director.maximumDT;
										else
											dt = realDT;
									} else {
										realDT = 0F;
										dt = 0F;
									}
									Director.lastFrameStart = now;

									if (Director.scene != null) {
										// During a transition the dialog is not updated, and each
										// scene advances only if the transition asks for it. When
										// the transition is done, the outgoing scene gets
										// sceneDidDisappear(true), the current scene gets
										// sceneDidAppear(true), and the transition is dropped.
										if (Director.currentTransition != null) {
											Director.currentTransition.update(dt);
											if (Director.currentTransition
													.shouldUpdateInScene()) {
												Director.currentTransition
														.getInScene()
														.update(dt);
											}
											if (Director.currentTransition
													.shouldUpdateOutScene()) {
												Director.currentTransition
														.getOutScene()
														.update(dt);
											}
											if (Director.currentTransition.isDone()) {
												Scene outScene = Director.currentTransition
														.getOutScene();
												if (outScene != null) {
													outScene.sceneDidDisappear(true);
												}
												Director.scene
														.sceneDidAppear(true);
												Director.currentTransition = null;
											}
										} else {
											// A modal dialog freezes the scene's update while
											// still updating itself.
											if (Director.dialog == null
													|| !Director.dialog
															.isModal()) {
												Director.scene.update(dt);
											}
											if (Director.dialog != null) {
												Director.dialog.update(dt);
											}
										}
										Director.fadeView.update(dt);
									}

								}

								// Hands the frame to the render thread and waits, releasing the
								// monitor, until it clears readyToDraw.
								Director.renderer.setReadyToDraw(true);
								while (Director.renderer.readyToDraw) {
									try {
										Director.renderer.wait();
									} catch (InterruptedException e) {
									}
								}
							}
							Director.frameCount++;
							// the frame rate is measured with the unclamped frame time
							Director.timeSinceFrameCountStart += realDT;
							// For example, 62 frames over 1.02 s gives 60.78, and the label shows
							// (int)(607.8+0.5)/10, which is 60.8 fps.
							if (Director.timeSinceFrameCountStart > FPS_CALCULATION_INTERVAL) {
								Director.lastFPS = Director.frameCount
										/ Director.timeSinceFrameCountStart;
								Director.frameCount = 0;
								Director.timeSinceFrameCountStart = 0.0F;

								if ((Director.showFPS)
										&& (Director.fpsLabel != null))
									Director.fpsLabel.setText((int) (10.0F
											* Director.lastFPS + 0.5F) / 10.0F
											+ " fps");
							}
							// frameCount/targetFrameRate is how long the frames since the last
							// reset should have taken. At 30 fps, 10 frames should take 0.333 s;
							// if only 0.25 s passed, the loop sleeps 83 ms.
							if (Director.targetFrameRate > 0.0F) {
								float frameInterval = Director.frameCount
										/ Director.targetFrameRate;
								if (Director.timeSinceFrameCountStart < frameInterval - 0.001) {
									try {
										Thread.sleep((int) (1000.0F * (frameInterval - Director.timeSinceFrameCountStart)));
									} catch (InterruptedException e) {
									}
								}
							}
						} catch (Throwable t) {
							// An out-of-memory error dumps the texture cache before the
							// application decides whether the loop continues.
							if ((t instanceof OutOfMemoryError)) {
								System.err
										.println("Application out of memory. Dumping texture cache.");
								Texture2D.dumpCacheContents();
							}
							if (!ConcreteApplication
									.getConcreteApplication()
									.shouldContinueAfterUnhandledException(t)) {
								break;
							}
						}
					}
				}

			}, "Director Main Thread");
			directorThread.start();
		}
	}

	public static Bitmap takeScreenshot() {
		return null;
	}

	/**
	 * Swaps the sides if needed so width is at least height.
	 */
	private static void validateWidthAndHeight() {
		if (screenSize.height > screenSize.width) {
			int temp = screenSize.height;
			screenSize.height = screenSize.width;
			screenSize.width = temp;
		}
	}

	public int getScreenHeight() {
		return screenSize.height;
	}

	public int getScreenWidth() {
		return screenSize.width;
	}

	public boolean isScreenInPortrait() {
		return false;
	}

	/**
	 * Called from input threads; null events, such as a trackball move with nothing pending, are
	 * ignored.
	 */
	@Override
	public void queueEvent(Event event) {
		if (event == null) {
			return;
		}
		synchronized (sharedInstance) {
			eventQueueSwap.addElement(event);
		}
	}

	/**
	 * Zeroing lastFrameStart makes the next frame's dt 0, whatever the argument.
	 */
	public void skipNextUpdate(boolean skip) {
		lastFrameStart = 0L;
	}
}
