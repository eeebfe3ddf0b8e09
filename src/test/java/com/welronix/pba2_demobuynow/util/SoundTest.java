/*
 * Checks that a sound set to loop is still playing well after its clip would have ended, and stops
 * when told.
 */
package com.welronix.pba2_demobuynow.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welronix.system.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * A short sound set to loop plays on past its clip's length until it is stopped.
	 */
	@Test
	public void loopingEffectPlaysUntilStopped() throws Exception {
		Robolectric.buildActivity(HostActivity.class).create();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Sound.setSoundsEnabled(true);

		Sound sound = Sound.getSoundNamed("pin_hit.ogg");
		sound.setLoops(true);
		sound.play();
		// 300 ms is three times the 100 ms clip length given to the media player above, so a sound
		// that did not loop would have finished by now.
		Thread.sleep(300);
		assertTrue(sound.isPlaying());
		sound.stop();
		assertFalse(sound.isPlaying());
	}
}
