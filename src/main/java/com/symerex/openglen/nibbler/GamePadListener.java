/*
 * Callbacks for controller key presses, key releases and analog stick events.
 */
package com.symerex.openglen.nibbler;

public interface GamePadListener {
    public void onKeyDown(int controller, int keyCode);
    public void onKeyUp(int controller, int keyCode);
    public void onGamePadEvent(GamePadEvent event);
}
