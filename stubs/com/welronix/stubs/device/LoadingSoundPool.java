/*
 * Stand-in for the phone's SoundPool: not rebuilt here. Robolectric's SoundPool never finishes
 * loading a sound by itself; on a phone the load completes a moment later on another thread. This
 * shadow does the same, so the game's sound effects (which wait for their load) can play. Use it
 * through src/test/resources/robolectric.properties.
 */
package com.welronix.stubs.device;

import android.content.Context;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class LoadingSoundPool extends ShadowSoundPool {
	private static final long LOAD_TIME_MS = 20;

	@Implementation
	@Override
	protected int load(Context context, final int resId, int priority) {
		int id = super.load(context, resId, priority);
		Thread loader = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(LOAD_TIME_MS);
				} catch (InterruptedException e) {
					return;
				}
				notifyResourceLoaded(resId, true);
			}
		}, "SoundPool loader");
		loader.setDaemon(true);
		loader.start();
		return id;
	}
}
