package com.symerex.openglen.nibbler;

public interface GamePadListener {
    /**
     * The controller number lets input from several pads be told apart.
     */
    public void onKeyDown(int keyCode, int controller);
    public void onKeyUp(int keyCode, int controller);
    public void onGamePadEvent(GamePadEvent event);
}
