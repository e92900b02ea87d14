/*
 * Platform-neutral registration of listeners by sensor type and delay; registerListener reports
 * success as a boolean.
 */
package com.symerex.gameengine.sensor;

public abstract class SensorManager {

	public final static int DELAY_GAME = 1;
	
	public abstract boolean registerListener(SensorListener listener, int sensor_type, int delay);
	public abstract void unRegisterListener(SensorListener listener, int type);
	
}
