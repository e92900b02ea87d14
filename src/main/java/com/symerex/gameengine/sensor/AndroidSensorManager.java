/*
 * Bridges the Android sensor service to the engine's SensorManager. The constructor picks the
 * gravity sensor, or the accelerometer when none exists, and stores it under the gravity key.
 * registerListener records an engine listener and registers this object with the platform. Each
 * platform reading of the chosen type is remapped for the display rotation into one shared
 * SensorEvent and passed to every listener, so listeners must copy any values they keep. pause and
 * resume detach this object from the platform and reattach it at game delay.
 */
package com.symerex.gameengine.sensor;

import android.hardware.SensorEventListener;
import android.util.Log;
import android.view.Surface;

import java.util.Hashtable;
import java.util.LinkedList;

public class AndroidSensorManager extends SensorManager implements
		SensorEventListener {

	protected android.hardware.SensorManager mSensorManager;
	/**
	 * Only the gravity key is ever filled, so lookups for any other type find nothing.
	 */
	protected Hashtable<Integer, android.hardware.Sensor> mSensors = new Hashtable<Integer, android.hardware.Sensor>();
	protected float[] mOrientation = new float[3];
	float[] mI = new float[9];
	float[] mRotationMatrix = new float[9];
	float[] mMagnetic = { 0, 0, 0 };
	protected LinkedList<SensorListener> mListeners = new LinkedList<SensorListener>();
	protected LinkedList<SensorListener> mPaused = new LinkedList<SensorListener>();
	/**
	 * A Surface.ROTATION_ value; any other value leaves the event axes holding the previous
	 * reading.
	 */
	protected int rotation;
	protected SensorEvent mEvent = new SensorEvent();
	protected Sensor mSensor = new Sensor();
	/**
	 * Type of the sensor actually chosen; both platform callbacks ignore events from other types.
	 */
	protected int type = android.hardware.Sensor.TYPE_GRAVITY;
	
	public AndroidSensorManager(
			android.hardware.SensorManager pSensorManager, int orientation) {

		if (pSensorManager == null) {
			throw new IllegalArgumentException("Invalid argument, null");
		}

		mSensorManager = pSensorManager;

		android.hardware.Sensor sensor = mSensorManager
				.getDefaultSensor(android.hardware.Sensor.TYPE_GRAVITY);
		if (sensor == null) {
			sensor = mSensorManager
					.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
			type = android.hardware.Sensor.TYPE_ACCELEROMETER;
		}

		// With neither sensor present the map stays empty and registerListener always returns
		// false.
		if (sensor != null) {
			// Stored under the gravity key even when the accelerometer is the fallback
			mSensors.put(android.hardware.Sensor.TYPE_GRAVITY, sensor);
			rotation = orientation;

			Log.d("GAMEINATOR", "Created AndroidSensorManager for : "
					+ sensor.getName() + ", " + sensor.getVendor()
					+ ", rotation: " + orientation);
		}
	}

	@Override
	public boolean registerListener(SensorListener pListener, int pGSensorType,
			int pGDelay) {

		// The engine's Sensor.TYPE_GRAVITY is 9, the same value as Android's gravity constant, so
		// it finds the stored sensor.
		android.hardware.Sensor sensor = mSensors.get(pGSensorType);
		boolean res = false;
		if (sensor == null) {

		} else {
			mListeners.add(pListener);
			// The shared Sensor is overwritten on each registration and attached to the reused
			// event.
			mSensor.mMaxRange = sensor.getMaximumRange();
			mSensor.mType = sensor.getType();
			mSensor.mPlatformSensor = sensor;
			mEvent.sensor = mSensor;
			res = mSensorManager.registerListener(this, sensor, pGDelay);
		}
		return res;
	}

	@Override
	public void unRegisterListener(SensorListener pListener, int pGSensorType) {
		android.hardware.Sensor sensor = mSensors.get(pGSensorType);
		if (sensor == null) {
			Log.d("GAMEINATOR", "Could not unregister listener for type: "
					+ pGSensorType);
		} else {
			mSensorManager.unregisterListener(this, sensor);
			mListeners.remove(pListener);
		}
	}

	@Override
	public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
		if (sensor.getType() == type) {
			Log.d("GAMEINATOR", "AccuraryChanged:" + accuracy);
		}
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	public void resume() {
		// Uses game delay whatever delay was passed to registerListener.
		if (mListeners.size() > 0)
			mSensorManager.registerListener(this,
					mSensors.get(android.hardware.Sensor.TYPE_GRAVITY),
					android.hardware.SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onSensorChanged(
			final android.hardware.SensorEvent pSensorEvent) {
		if (pSensorEvent.sensor.getType() == type) {
			mEvent.timeStamp = pSensorEvent.timestamp;
			mEvent.accuracy = pSensorEvent.accuracy;
			// Remap the axes to match the display rotation
			switch (rotation) {
			// For example, a platform reading (1, 2, 9.8) becomes (-1, 2, 9.8) here and (2, 1,
			// 9.8) at ROTATION_90; values[3] is never written.
			case Surface.ROTATION_0: // default
				mEvent.values[0] = -pSensorEvent.values[0];
				mEvent.values[1] = pSensorEvent.values[1];
				mEvent.values[2] = pSensorEvent.values[2];
				break;
			case Surface.ROTATION_90: // Landscape L
				mEvent.values[1] = pSensorEvent.values[0];
				mEvent.values[0] = pSensorEvent.values[1];
				mEvent.values[2] = pSensorEvent.values[2];
				break;
			case Surface.ROTATION_180: // Upside down
				mEvent.values[1] = pSensorEvent.values[0];
				mEvent.values[0] = -pSensorEvent.values[1];
				mEvent.values[2] = pSensorEvent.values[2];
				break;
			case Surface.ROTATION_270: // Landscape R
				mEvent.values[1] = -pSensorEvent.values[0];
				mEvent.values[0] = -pSensorEvent.values[1];
				mEvent.values[2] = pSensorEvent.values[2];
				break;
			}

			for (int i = 0; i < mListeners.size(); i++) {
				mListeners.get(i).onSensorChanged(mEvent);
			}
		}
	}
}
