/*
 * Keeps the latest three sensor readings and turns them into either a scaled two-component gravity
 * vector or a single tilt value. Each output has its own dead zone, and readings are zero until
 * onSensorChanged first runs.
 */
package com.symerex.gameengine.input;

import com.symerex.gameengine.sensor.Sensor;
import com.symerex.gameengine.sensor.SensorEvent;
import com.symerex.gameengine.sensor.SensorListener;

/**
 * <pre>
 * A input handler to manage gravity sensor movements.
 * </pre>
 */
public class GravityInputHander implements SensorListener {
	/**
	 * Movement vector.
	 */
	protected float[] mGravity = new float[3];
	/**
	 * Gravity sensitivity.
	 */
	protected float mSensitivity = 1;
	/**
	 * Tilt sensitivity
	 */
	protected float mTiltSensitivity = 0.8f;
	/**
	 * Tilt threshold.
	 */
	protected float mTiltThreshold = 0;
	/**
	 * Gravity vector threshold.
	 */
	protected float mGravityThreshold = 0;
	
	/**
	 * Constructor.
	 */
	public GravityInputHander(float pSensitivity, float pTiltSensitivity, float pGravityThreshold, float pTiltThreshold) {
		super();
		this.mSensitivity = pSensitivity;
		this.mTiltSensitivity = pTiltSensitivity;
		this.mGravityThreshold = pGravityThreshold;
		this.mTiltThreshold = pTiltThreshold;
	}

	@Override
	public void onAccuracyChanged(Sensor pSensor, int pAccuracy) {
		
	}

	
	@Override
	public void onSensorChanged(SensorEvent pEvent) {
		// Only the first three values are copied, so the event must carry at least three.
		mGravity[0] = pEvent.values[0];
		mGravity[1] = pEvent.values[1];
		mGravity[2] = pEvent.values[2];
	}
	
	/**
	 * Get the gravity vector. [nx, ny]
	 */
	public void getGravity(float[] pVector, int pIndex) {
		float lX = mGravity[0];
		float lY = mGravity[1];
		
		// The threshold is checked on the raw reading before scaling: with threshold 0.5 and
		// sensitivity 2, x = 0.3 gives 0 and x = 1.5 gives 3.
		if(Math.abs(lX) < mGravityThreshold)
			lX = 0;
		
		if(Math.abs(lY) < mGravityThreshold)
			lY = 0;
		
		// Writes two floats at pIndex and pIndex + 1, so the caller's array needs room for both.
		pVector[pIndex++] = lX * mSensitivity;
		pVector[pIndex++] = lY * mSensitivity;
	}
	
	/**
	 * Get the device tilt.
	 */
	public float getTiltAngle(int pAxis) {
		if(pAxis < mGravity.length) {
			// The sign is flipped and the threshold is checked after scaling: a reading of 0.5
			// with tilt sensitivity 0.8 gives -0.4.
			float lAngle = -mGravity[pAxis] * mTiltSensitivity;
			
			if(Math.abs(lAngle) < mTiltThreshold) {
				return 0.0f;
			}
			
			return lAngle;
		}
		
		// Axes of 3 or above return 0.
		return 0;
	}
}
