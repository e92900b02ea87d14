package com.symerex.gameengine.input;

import com.symerex.openglen.nibbler.GamePadEvent;
import com.symerex.openglen.nibbler.GamePadListener;
import com.symerex.openglen.nibbler.UserEvent;
import com.symerex.openglen.utils.Log;

/**
 * <pre>
 * 
 * General input handler for multitouch.
 * 
 * </pre>
 */
public abstract class InputHandler implements GamePadListener {
	public static final int TOUCH_1_INDEX = 0;
	
	/**
	 * Holds the single value of the last key-down event. setKeyCodes replaces it rather than
	 * adding bits.
	 */
	protected int mKeyCodes;
	
	
	/**
	 * PLAY_KEY (0x3000) contains both the BACK_KEY (0x2000) and DPAD_DOWN (0x1000) bits, so a
	 * bitwise test for either also matches PLAY_KEY.
	 */
	public static final int BACK_KEY = 0x00002000;
	public static final int PLAY_KEY = 0x00003000;
	
	public static final int DPAD_LEFT = 0x00000200;
	public static final int DPAD_RIGHT = 0x00000400;
	public static final int DPAD_UP = 0x00000800;
	public static final int DPAD_DOWN = 0x00001000;
	
	public static final int BUTTON_1 = 0x00000001;
	public static final int BUTTON_2 = 0x00000002;
	public static final int BUTTON_3 = 0x00000004;
	public static final int BUTTON_4 = 0x00000008;
	public static final int BUTTON_5 = 0x00000010;
	public static final int BUTTON_6 = 0x00000020;
	public static final int BUTTON_7 = 0x00000040;
	
	public static final int MIN_DELTAS = 20;
	
	/**
	 * These equal the character codes of the uppercase letters, e.g. 'X' is 88.
	 */
	public static final int KEYCODE_X = 88;
	public static final int KEYCODE_Y = 89;
	public static final int KEYCODE_P = 80;
	public static final int KEYCODE_C = 67;
	public static final int KEYCODE_G = 71;
	public static final int KEYCODE_L = 76;
	public static final int KEYCODE_I = 73;
	public static final int KEYCODE_O = 79;
	
	protected GamePadListener mGamePadListener;
	
	/**
	 * Is a key down?
	 */
	public boolean isKeyDown(int pKeyCode) {
		// Exact equality. With two bits stored, testing either one alone returns false.
		return mKeyCodes == pKeyCode;
	}
	
	/**
	 * Clear all keycodes.
	 */
	public void clearKeyCodes() {
		mKeyCodes = 0;
	}
	
	
	/**
	 * Get the keycodes.
	 */
	public int getKeyCodes() {
		return mKeyCodes;
	}
	
	/**
	 * Clear the keycode.
	 */
	public void clearKeyCodes(int pKeycode) {
		// Only the given bits are cleared; bits that are clear stay clear: 0x0200 with 0x0400
		// cleared stays 0x0200.
		mKeyCodes = mKeyCodes & ~pKeycode;
	}
	
	
	/**
	 * Set the keycodes.
	 */
	public void setKeyCodes(UserEvent pEvent) {
		// Other event types leave mKeyCodes unchanged. Any key up clears everything, whichever key
		// was released.
		switch(pEvent.type) {
			// Key down event.
			case UserEvent.KEY_DOWN: {
				Log.d("GAMEINATOR", "Key down: " + pEvent.value);
				mKeyCodes = pEvent.value;
				break;
			}
			// Key up event.
			case UserEvent.KEY_UP: {
				Log.d("GAMEINATOR", "Key up: " + pEvent.value);
				mKeyCodes = 0;
				break;
			}
		}
	}
	/**
	 * Set the gamepad listener.
	 */
	public void setGamePadListener(GamePadListener pListener) {
		mGamePadListener = pListener;
	}
	
	/**
	 * Get the touch count.
	 */
	public abstract int getTouchCount();
	/**
	 * Clear touch input events.
	 */
	abstract public void clearTouchInput();
	/**
	 * Get position.
	 */
	abstract public float[] getTouchPosition(int pTouch);
	/**
	 * Get normalized position.
	 */
	abstract public float[] getTouchNormalized(int pTouch);
	/**
	 * Get touch time.
	 */
	abstract public long getTouchTime(int pTouch);
	/**
	 * Get position.
	 */
	abstract public float[] getTouchDownPosition(int pTouch);
	/**
	 * Get normalized position.
	 */
	abstract public float[] getTouchDownNormalized(int pTouch);
	/**
	 * Get touch time.
	 */
	abstract public long getTouchDownTime(int pTouch);
	/**
	 * Get touch delta movement.
	 */
	abstract public int getTouchDelta(int pTouch, TouchDelta[] pDelta, int pOffset, int pMaxSize);
	/**
	 * Move count for touch.
	 * @return The current amount of moves for the touch.
	 */
	abstract public int moveCount(int pTouch);
	
	/**
	 *	GamePad listeners. 
	 */
		
	@Override
	public void onGamePadEvent(GamePadEvent gamePad) {
		// With no listener set, gamepad events are dropped.
		if(mGamePadListener != null)
			mGamePadListener.onGamePadEvent(gamePad);
	}

	@Override
	public void onKeyDown(int pGamePad, int pKeycode) {
		Log.d("GAMEINATOR", "KeyCode: " + pKeycode);
		
		if(mGamePadListener != null)
			mGamePadListener.onKeyDown(pGamePad, pKeycode);
	}

	@Override
	public void onKeyUp(int pGamePad, int pKeycode) {
		if(mGamePadListener != null)
			mGamePadListener.onKeyUp(pGamePad, pKeycode);
	}
	
}
