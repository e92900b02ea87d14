/*
 * Carries one controller's four analog axis values in an array indexed by the LEFT_X to RIGHT_Y
 * constants.
 */
package com.symerex.openglen.nibbler;

public class GamePadEvent {
    public static final int LEFT_X = 0;
    public static final int LEFT_Y = 1;
    public static final int RIGHT_X = 2;
    public static final int RIGHT_Y = 3;
    float[] mAnalogStick = new float[4];
    int mController;

    public GamePadEvent(int controller, float leftx, float lefty, float rightx, float righty){
        mController = controller;
        mAnalogStick[LEFT_X] = leftx;
        mAnalogStick[LEFT_Y] = lefty;
        mAnalogStick[RIGHT_X] = rightx;
        mAnalogStick[RIGHT_Y] = righty;
    }

    public int getController(){ return mController; }
    /**
     * Returns the event's own array, so writes by the caller change this event.
     */
    public float[] getAnalogValues(){ return mAnalogStick; }

}
