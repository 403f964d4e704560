/*
 * Counts rising edges of the total acceleration in onSensorChanged, using aboveThreshold to
 * remember whether the previous sample was already over the limit. peakCount and lastPeakTime
 * track the current run of swings. The run resets when a gap exceeds the window, when a shake is
 * reported and on pause. lastShakeTime survives pause, so the debounce holds across a resume.
 */
package com.valralin.android.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken. The accelerometer is read only between resume()
 * and pause(). A shake is SHAKE_PEAK_COUNT rises of the acceleration above
 * SHAKE_THRESHOLD_GRAVITY, each within SHAKE_WINDOW_MS of the one before; after a shake, others
 * are ignored for SHAKE_DEBOUNCE_MS. Without an accelerometer nothing is ever reported.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** Acceleration, in g, a swing must pass to count. At rest the device reads 1 g. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;
	private static final int SHAKE_PEAK_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 500L;
	private static final long SHAKE_DEBOUNCE_MS = 1000L;
	private static final long NANOS_PER_MILLI = 1000000L;

	private final SensorManager sensorManager;
	private final OnShakeListener listener;
	private boolean registered = false;

	private boolean aboveThreshold = false;
	private int peakCount = 0;
	private long lastPeakTime = 0L;
	/**
	 * -1 means no shake yet, so the first shake is never held back by the debounce, whatever the
	 * event clock reads.
	 */
	private long lastShakeTime = -1L;

	public ShakeListener(Context context, OnShakeListener listener) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.listener = listener;
	}

	/**
	 * Starts reading the accelerometer; a second call without pause() changes nothing. Events
	 * come on the main thread.
	 */
	public void resume() {
		if (!registered && sensorManager != null) {
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				// registered stays false if registration fails, so a later resume tries again.
				registered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * Stops reading the accelerometer and forgets the swings counted so far.
	 */
	public void pause() {
		if (registered) {
			sensorManager.unregisterListener(this);
			registered = false;
		}
		aboveThreshold = false;
		peakCount = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The length of the vector in m/s² divided by standard gravity. A device at rest reads
		// about 1, and a sample of (0, 0, 24.5) gives about 2.5, which counts as above.
		float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		boolean above = gForce > SHAKE_THRESHOLD_GRAVITY;

		// Only a rise above the threshold counts, so a long swing is one peak, not one per sample.
		if (above && !aboveThreshold) {
			// Sensor timestamps are in nanoseconds; only differences between them are used, so
			// their origin does not matter.
			long time = event.timestamp / NANOS_PER_MILLI;
			// Peaks at 1000, 1300 and 1700 ms are 300 and 400 ms apart and make a shake, while a
			// gap of 600 ms restarts the count at 1.
			if (time - lastPeakTime > SHAKE_WINDOW_MS) {
				peakCount = 0;
			}
			lastPeakTime = time;
			peakCount++;

			if (peakCount >= SHAKE_PEAK_COUNT) {
				// Reset even when the debounce suppresses the shake, so the next shake needs three
				// new peaks.
				peakCount = 0;
				if (lastShakeTime < 0 || time - lastShakeTime > SHAKE_DEBOUNCE_MS) {
					lastShakeTime = time;
					listener.onShake();
				}
			}
		}
		// Updated on every sample, so dropping below the threshold re-arms the edge detection.
		aboveThreshold = above;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// The accuracy does not change how a shake is told.
	}
}
