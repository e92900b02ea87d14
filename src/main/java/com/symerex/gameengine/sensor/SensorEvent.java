/*
 * Axis readings, accuracy, source sensor and timestamp delivered to a SensorListener.
 */
package com.symerex.gameengine.sensor;

public class SensorEvent {
	
	public final float[] values = new float[4];
	public int accuracy;
	public Sensor sensor;
	public long timeStamp;
	
}
