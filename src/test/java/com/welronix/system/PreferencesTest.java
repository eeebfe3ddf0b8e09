/*
 * Checks that preferences set on the shared object survive the activity's pause and come back when
 * a new Preferences is decoded from the stored data. Values of four types are set, with one
 * overriding a default first. Writing null data then clears the entry.
 */
package com.welronix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	@Test
	public void preferencesSavedOnPauseComeBackInAFreshLoad() {
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).create().start().resume();
		Preferences prefs = Preferences.getSharedPreferences();
		prefs.setDefault("difficulty", 1);
		// The set value 2 overrides the default 1, so the fresh load must show 2.
		prefs.set("difficulty", 2);
		prefs.set("name", "Ann");
		prefs.set("volume", 0.25);
		// 5000000000 is beyond the int range, so it checks that a long keeps its full width
		// through saving.
		prefs.set("winnings", 5000000000L);

		controller.pause();

		Preferences fresh = new Preferences();
		StateSaver.decodeObjectWithData(Store.readData("Preferences"), fresh);
		assertEquals(2, fresh.getInt("difficulty"));
		assertEquals("Ann", fresh.getString("name"));
		assertEquals(0.25, fresh.getDouble("volume"), 0);
		assertEquals(5000000000L, fresh.getLong("winnings"));
		// Writing null removes the entry, so the next read gives null.
		assertTrue(Store.writeData("Preferences", null));
		assertEquals(null, Store.readData("Preferences"));
	}
}
