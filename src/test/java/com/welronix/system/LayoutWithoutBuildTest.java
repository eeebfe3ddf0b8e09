package com.welronix.system;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.welronix.system.layout.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutWithoutBuildTest {
	/** An application whose package holds no raw resources, so neither build nor layout is found. */
	public static class BareHost extends ConcreteApplication {
		@Override
		public String getPackage() {
			return "com.welronix.bare";
		}
	}

	@Test
	public void layoutStartsWithoutBuildInformation() {
		Robolectric.buildActivity(BareHost.class).create();
		assertNull(Layout.getBuild());
		assertNotNull(Layout.getDefaultProperties());
	}
}
