/*
 * Provides the latest accelerometer reading. A raw provider registers a sensor listener on open
 * and copies each event's three values into a shared array, under that array's lock. A filtered
 * provider holds no listener: open, close and hasReading go straight to its source. Providers made
 * from one source therefore share its registration. Each read copies the source's values and then
 * runs the filter over them.
 */
package com.welronix.pba2_demobuynow.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The latest accelerometer reading. A raw provider listens to the sensor between open and close;
 * a filtered one opens and closes its source and passes each reading through its filter. Before
 * the first reading, and on a device without the sensor, the values are 0, and hasReading
 * is false.
 */
public class AccelerometerDataProvider {
	private final AccelerometerDataProvider source;
	private final RotationFilter filter;
	/**
	 * Passed to registerListener as microseconds: a poll interval of 0.02 s gives 20000.
	 */
	private final int samplingPeriodMicroseconds;
	/**
	 * Locked on itself, because the sensor callback and the readers may run on different threads.
	 */
	private final float[] values = new float[3];
	private SensorEventListener listener;
	private boolean hasReading;

	AccelerometerDataProvider(float pollIntervalSeconds) {
		source = null;
		filter = null;
		samplingPeriodMicroseconds = (int)(pollIntervalSeconds * 1000000);
	}

	private AccelerometerDataProvider(AccelerometerDataProvider source, RotationFilter filter) {
		this.source = source;
		this.filter = filter;
		samplingPeriodMicroseconds = source.samplingPeriodMicroseconds;
	}

	public AccelerometerDataProvider getFilteredDataProvider(RotationFilter filter) {
		return new AccelerometerDataProvider(this, filter);
	}

	public void open() {
		if (source != null) {
			source.open();
			return;
		}
		SensorManager manager = Accelerometer.getSensorManager();
		// Opening twice registers only once. Without a sensor manager or sensor nothing is
		// registered, and hasReading stays false.
		if (listener != null || manager == null)
			return;
		Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			return;
		listener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent event) {
				synchronized (values) {
					System.arraycopy(event.values, 0, values, 0, 3);
					hasReading = true;
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		manager.registerListener(listener, sensor, samplingPeriodMicroseconds);
	}

	public void close() {
		if (source != null) {
			source.close();
			return;
		}
		SensorManager manager = Accelerometer.getSensorManager();
		if (listener != null && manager != null)
			manager.unregisterListener(listener);
		// Cleared so that a later open registers again; the last values and hasReading survive the
		// close.
		listener = null;
	}

	public boolean hasReading() {
		if (source != null)
			return source.hasReading();
		synchronized (values) {
			return hasReading;
		}
	}

	public float getX() {
		// A fresh array on each call, so filtering never writes into the shared values.
		float[] reading = new float[3];
		readValues(reading);
		return reading[0];
	}

	private void readValues(float[] out) {
		if (source != null) {
			source.readValues(out);
			// The filter works in place on the copy the source has just filled.
			filter.filter(out, out);
		} else {
			synchronized (values) {
				System.arraycopy(values, 0, out, 0, 3);
			}
		}
	}
}
