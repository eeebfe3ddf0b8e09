/*
 * Checks how Sound hands volume to Android's MediaPlayer and what happens when no player can be
 * made for a sound. Before each test the host is built if no application exists yet, and
 * Sound.initStatics is called. playerOf reads the private player field by reflection and returns
 * its Robolectric shadow, whose volumes show what Sound set.
 */
package com.welronix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Before
	public void setUp() {
		if (ConcreteApplication.getConcreteApplication() == null)
			Robolectric.buildActivity(HostActivity.class).create();
		Sound.initStatics();
	}

	private static ShadowMediaPlayer playerOf(Sound sound) throws Exception {
		Field player = Sound.class.getDeclaredField("player");
		player.setAccessible(true);
		return Shadow.extract((MediaPlayer) player.get(sound));
	}

	@Test
	public void playerGetsMasterTimesSoundVolume() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Sound.setMasterVolume(0.5f);
		Sound sound = Sound.getSoundNamed("click_quiet.ogg");
		sound.play();
		assertEquals(0.5f, playerOf(sound).getLeftVolume(), 1e-6);

		// While it plays
		sound.setVolume(0.5f);
		// A master volume of 0.5 times a sound volume of 0.5 gives 0.25, and the change reaches a
		// player that is already playing.
		assertEquals(0.25f, playerOf(sound).getRightVolume(), 1e-6);
		Sound.setMasterVolume(0f);
		// Lowering the master volume to 0 silences the playing sound at once.
		assertEquals(0f, playerOf(sound).getLeftVolume(), 1e-6);
	}

	@Test
	public void soundThatGivesNoPlayerIsNotPlayed() {
		// With no media info the platform gives no player for the resource.
		Sound sound = Sound.getSoundNamed("gutter.ogg");
		sound.play();
		// A second play on a sound that has no player must do nothing either.
		sound.play();
		assertFalse(sound.isPlaying());
	}
}
