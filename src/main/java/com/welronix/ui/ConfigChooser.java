/*
 * Builds the EGL config chooser for the running device from Build.DEVICE, Build.MODEL and
 * Build.VERSION.SDK, and logs which case matched. Tests are checked in order and the first match
 * wins. Each special case either uses a GLConfiguration subclass with different request attributes
 * and ranking limits, or adjusts flags on a plain GLConfiguration. Every other device gets the
 * default configuration.
 */
package com.welronix.ui;

import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/*
 * This class tries to choose "good" GL render configurations.  It has special cases for some
 * specific devices, but for other devices what is hopefully a reasonable default is chosen.
 */
class ConfigChooser {
	public static GLConfiguration create()
	{
		GLConfiguration configChooser;
		System.out.println("Select configuration for: " + Build.DEVICE +  "/"+Build.MODEL+"; API:"+Build.VERSION.SDK);
		
		// A device matching an earlier test never reaches later ones. SDK is compared as a string,
		// so only exactly "3" or "4" disables VBOs.
		if(Build.DEVICE.equals("SPH-M900")) {
			System.out.println("\"Moment\" detected - disabling interpolation");
			configChooser = new MomentChooser(); 
		}
		else if (Build.DEVICE.equals("GT-I5700") ||
			     Build.DEVICE.equals("GT-I7500")) {
			System.out.println("\"Galaxy\" detected - forcing 16-bit depth buffer" );
			configChooser = new GalaxyChooser(); 
		}
		else if (Build.MODEL.equals("Droid")) {
			System.out.println("\"Droid\" detected - requesting 24-bit depth buffer");
			// Keeps the default targets, then raises the depth target to 24 when a depth buffer is
			// needed. The depth min and max stay at their defaults, so a 16-bit config is still
			// accepted but ranks lower: its diff is |24-16| = 8 against 0 for a 24-bit config.
			configChooser = new GLConfiguration() {
				/* (non-Javadoc)
				 * @see com.welronix.ui.GLConfiguration#setupTargetValues()
				 */
				@Override
				protected void setupTargetValues() {
					super.setupTargetValues();
					setTargetValue(EGL10.EGL_DEPTH_SIZE, needDepthBuffer ? 24 : 0);
				}
			};
			configChooser.useFloatVerticesAndByteNormals = false;
		}
		else if(Build.VERSION.SDK.equals("3") || Build.VERSION.SDK.equals("4")) {
			System.out.println("OS version <= 1.6 detected - disabling VBOs");
			configChooser  = new GLConfiguration();
			configChooser.vbosEnabled = false;
		}
		else {
			System.out.println("Choosing generic configuration for recent devices");
			configChooser  = new GLConfiguration();
		}

		return configChooser;
	}
	
	/**
	 * Requests only colour sizes and a window surface, so eglChooseConfig does not filter on depth
	 * or stencil. Ranking then prefers a 16-bit depth buffer, or none when none is needed. Setting
	 * the stencil minimum to needStencilBits makes ranking reject configs with fewer stencil bits.
	 */
	private static class MomentChooser extends GLConfiguration {
		public MomentChooser() {
			this.textureFilter = GL10.GL_NEAREST;
			this.useFloatVerticesAndByteNormals = true;
		}
		
		protected int[] getConfigAttributes()
		{
			return new int[]{EGL10.EGL_RED_SIZE, 4,
					 EGL10.EGL_GREEN_SIZE, 4,
					 EGL10.EGL_BLUE_SIZE, 4,
					 EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
					 EGL10.EGL_NONE};			
		}

		
		protected void setupTargetValues() {
			setTargetValue(EGL10.EGL_DEPTH_SIZE, needDepthBuffer ? 16 : 0);
			setTargetValue(EGL10.EGL_STENCIL_SIZE, needStencilBits);
			setMinValue(EGL10.EGL_STENCIL_SIZE, needStencilBits);
		}
	}
	
	/**
	 * Choose configs for the Samsung Galaxy (GT-I5700 and GT-I7500).  A 16-bit
	 * depth buffer is always used.
	 *
	 */
	private static class GalaxyChooser extends GLConfiguration {
		/**
		 * Setting min, max and target depth all to 16 makes ranking accept only configs with
		 * exactly a 16-bit depth buffer.
		 */
		public GalaxyChooser() {
			// Set 16 bpp depth
			setMaxValue(EGL10.EGL_DEPTH_SIZE, 16);
			setMinValue(EGL10.EGL_DEPTH_SIZE, 16);
			setTargetValue(EGL10.EGL_DEPTH_SIZE, 16);
			
			this.useFloatVerticesAndByteNormals = true;
		}
		
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			// Force depth buffer
			this.needDepthBuffer = true;
			return super.chooseConfig(egl, display);
		}
	}

}
