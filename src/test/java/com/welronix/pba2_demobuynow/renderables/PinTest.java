package com.welronix.pba2_demobuynow.renderables;

import static org.junit.Assert.assertEquals;

import com.welronix.ui.objects.RotationalSolid;

import java.lang.reflect.Constructor;

import org.junit.Test;

public class PinTest {
	/**
	 * The pin's radius is interpolated between the two profile points around the distance asked.
	 */
	@Test
	public void radiusFollowsTheProfile() throws Exception {
		Constructor<?> make = Class.forName(Pin.class.getName() + "$PinFunction").getDeclaredConstructor();
		make.setAccessible(true);
		RotationalSolid.Function profile = (RotationalSolid.Function) make.newInstance();
		// inside the widest band, then just past it, where the pin narrows from 1.0 to 0.952
		assertEquals(0.5f, profile.getRadius(0.30f), 1e-4f);
		assertEquals(0.4785f, profile.getRadius(0.39f), 1e-4f);
	}
}
