package com.symerex.gameengine.input;

/**
 * <pre>
 * Touch input handler listener.
 * </pre>
 */
public interface InputEventListener {
	/**
	 * The different events.
	 */
	public static final int TAP = 1;
	/**
	 * These codes (1 to 4) differ from TouchAction's TOUCH_* values, so the two sets cannot be
	 * mixed.
	 */
	public static final int LONGPRESS = 2;
	public static final int TOUCH_DOWN = 3;
	public static final int TOUCH_UP = 4;
	
	public void inputEvent(int pTouch, int pEventType, float[] pTouchPosition, long pTimeMillis);
}
