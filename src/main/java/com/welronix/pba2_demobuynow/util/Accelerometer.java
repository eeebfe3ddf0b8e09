package com.welronix.pba2_demobuynow.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.welronix.system.ConcreteApplication;

/**
 * The device's accelerometer, read through Android's SensorManager.
 */
public class Accelerometer {
	private Accelerometer() {
	}

	/**
	 * False when there is no running application or the device has no accelerometer.
	 */
	public static boolean isSupported() {
		SensorManager manager = getSensorManager();
		return manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	/**
	 * Readings in m/s² along the device's own axes, delivered about every pollIntervalSeconds
	 * while the provider is open.
	 */
	public static AccelerometerDataProvider getRawDataProvider(float pollIntervalSeconds) {
		return new AccelerometerDataProvider(pollIntervalSeconds);
	}

	static SensorManager getSensorManager() {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		if (app == null)
			return null;
		return (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
	}
}
