/*
 * Callbacks receiving accuracy changes and sensor readings from an engine SensorManager.
 */
package com.symerex.gameengine.sensor;

public interface SensorListener {
	
	public void onAccuracyChanged(Sensor s, int accuracy);
	public void onSensorChanged(SensorEvent event);
	
}
