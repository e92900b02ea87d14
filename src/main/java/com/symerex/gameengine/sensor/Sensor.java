/*
 * Engine-side sensor description; AndroidSensorManager fills its protected range, type and
 * platform fields.
 */
package com.symerex.gameengine.sensor;

public class Sensor {
	
	public static final int TYPE_GRAVITY=9;
	protected float mMaxRange;
	protected Object mPlatformSensor;
	protected int mType;
	
	public float getMaxRange() {return mMaxRange;}
	public int getType() {return mType;}
	
}
