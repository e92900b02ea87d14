/*
 * Holds an action code, a number and a two-element position. The action constants are consecutive
 * codes starting at TOUCH_DOWN.
 */
package com.symerex.gameengine.input;

/**
 * <pre>
 * 
 * The touch action different types.
 * 
 * </pre>
 */
public class TouchAction {
	protected int mAction;
	protected int mNumber;
	protected float[] mPosition = new float[2];
	
	public final static int TOUCH_DOWN = 0x00000300;
	public final static int TOUCH_UP = 0x00000301;
	public final static int TOUCH_MOVED = 0x00000302;
	public final static int TOUCH_TAP = 0x00000303;
	
	/**
	 * Returns the stored array itself, so a caller's writes change this action's position.
	 */
	public float[] getPosition() {
		return mPosition;
	}
}
