package com.welronix.system;

import android.app.Activity;
import android.os.Bundle;

import java.util.Vector;

/**
 * This class is the main activity for a Concrete application.
 * 
 */
public class ConcreteApplication extends Activity {
	private Vector<Runnable> shutdownListeners = new Vector<Runnable>();
	private Vector<Runnable> resumeListeners = new Vector<Runnable>();
	private Vector<Runnable> pauseListeners = new Vector<Runnable>();
	private Vector<Runnable> stopListeners = new Vector<Runnable>();
	private Vector<Runnable> startListeners = new Vector<Runnable>();

	protected boolean unhandledException = false;
	protected ConcreteApplication() {
		// Only one instance may exist per process; a second construction ends the process instead
		// of replacing the first.
		if (instance != null) exitBecauseOfDuplicateApplication();
		else {
			// Runs before instance is assigned, so getConcreteApplication() still returns null
			// inside initStatics. It is called from the constructor, so a subclass override runs
			// before that subclass's own field initializers.
			initStatics();
			instance = this;
		}
	}

	private static ConcreteApplication instance = null;

	private void exitBecauseOfDuplicateApplication() {
		finish();
		onShutdown();
		super.onDestroy();
		System.exit(0);
	}

	public static ConcreteApplication getConcreteApplication() {
		return instance;
	}

	private void onShutdown() {
		// The count is taken once, so listeners added while these run are not called this time.
		int numberOfListeners = shutdownListeners.size();
		for (int i = 0; i < numberOfListeners; i++) {
			shutdownListeners.elementAt(i).run();
		}
	}

	public String getPackage() {
		// Uses the runtime class, so a subclass gives its own package. ImageManager uses it as the
		// package when looking up resources.
		return getClass().getPackage().getName();
	}

	protected void initAllStatics() {
		ImageManager.initStatics();
		ConcreteFont.initStatics();
		Sound.initStatics();
	}

	protected void initStatics() {
		// By default, does nothing.
	}

	@Override
	protected final void onDestroy() {
		// Shutdown listeners are skipped after an unhandled exception.
		if (!unhandledException) onShutdown();
		super.onDestroy();
		System.exit(0);
	}

	@Override
	protected void onPause() {
		// Listeners run before the platform callback, so they see the state before the pause. A
		// listener that registers another pause listener during this loop makes the Vector
		// iterator throw.
		for (Runnable listener : pauseListeners)
			listener.run();
		super.onPause();
	}

	@Override
	protected void onResume() {
		for (Runnable listener : resumeListeners)
			listener.run();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Intentionally does nothing; state is not saved through the bundle.
	}

	@Override
	protected void onStart() {
		for (Runnable listener : startListeners)
			listener.run();
		super.onStart();
	}

	@Override
	protected void onStop() {
		for (Runnable listener : stopListeners)
			listener.run();
		super.onStop();
	}

	/**
	 * Tell Concrete to call a particular Runnable on the main thread before
	 * we're paused.
	 * 
	 * @param callThis
	 *            The Runnable to call.
	 */
	public void runBeforePause(Runnable callThis) {
		pauseListeners.addElement(callThis);
	}

	public void runBeforeResume(Runnable callThis) {
		resumeListeners.addElement(callThis);
	}

	/**
	 * Cause the given {@link Runnable} to be called on the main thread before
	 * Concrete gets cleaned up.
	 * 
	 * @param callThis
	 *            The Runnable to call.
	 */
	public void runBeforeShutdown(Runnable callThis) {
		shutdownListeners.addElement(callThis);
	}

	public void runBeforeStart(Runnable callThis) {
		startListeners.addElement(callThis);
	}

	public void runBeforeStop(Runnable callThis) {
		stopListeners.addElement(callThis);
	}

	/**
	 * This is called whenever a throwable tries to escape to the
	 * application-level in a Concrete application. If you would like to handle
	 * things separately, you should override this method to simply print
	 * relevant information (if necessary) and return true.
	 * 
	 * If you return false, your application will be shut down.
	 * 
	 * The default implementation prints the throwable and its stack trace,
	 * finishes the activity and returns false.
	 * 
	 * @param t
	 *            The exception/error/throwable that we caught.
	 * @return False if the application should exit, true if it should continue.
	 * 
	 */
	public boolean shouldContinueAfterUnhandledException(Throwable t) {

		System.err.println("Application terminating due to unhandled throwable: " + t);
		t.printStackTrace();
		// Set before finish() so the later onDestroy skips the shutdown listeners.
		unhandledException = true;
		finish();	// Quit the app, but give us a chance to save state.
		
		return false;
	}

	/**
	 * Whether shouldContinueAfterUnhandledException returned false at any point
	 * in the past.
	 * 
	 */
	public boolean wasUnhandledException() {
		return unhandledException;
	}
}
