/*
 * A reusable holder for one step of touch movement, made up of x and y offsets and their time. set
 * overwrites the stored values in place.
 */
package com.symerex.gameengine.input;

/**
 * <pre>
 * 
 * TouchDeltaMovement item.
 * 
 * </pre>
 */
public class TouchDelta {
	protected float[] mDelta = new float[2];
	protected float mTime;
			
	public TouchDelta() {
		
	}
	
	public TouchDelta(float pX, float pY, float pT) {
		set(pX, pY, pT);
	}
	
	public void set(float pX, float pY, float pT) {
		mDelta[0] = pX;
		mDelta[1] = pY;
		mTime = pT;
	}
	
	/**
	 * Returns the internal array, not a copy.
	 */
	public float[] getDeltaMovement() {
		return mDelta;
	}
			
	public float getDeltaTime() {
		return mTime;
	}
}
