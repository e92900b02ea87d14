/*
 * Moves a shared position array up and down between a lower and an upper limit, reversing at each
 * limit. The constructor scales movement and limits from screen fractions to pixels, update
 * advances the target by speed times elapsed time, and reset restores the starting speeds.
 */
package com.symerex.rocketmania.objects;

public class Elevator {
    public static final int XMOVEMENT_INDEX = 0;
    public static final int YMOVEMENT_INDEX = 1;
    public static final int XMIN_INDEX = 2;
    public static final int XMAX_INDEX = 3;
    public static final int YMIN_INDEX = 4;
    public static final int YMAX_INDEX = 5;
    protected float[] mElevatorData;
    protected float[] mTargetPosition;
    protected float mStartXMove;
    protected float mStartYMove;

    public Elevator(float[] data, float[] coordinates, int[] screenSize) {
        if (coordinates == null) {
            throw new IllegalArgumentException("Target is null.");
        }
        if (data == null) {
            throw new IllegalArgumentException("Elevator data is null");
        }
        // Only the movement and y-limit entries are filled; the x-limit entries stay 0.
        mElevatorData = new float[data.length];
        mElevatorData[XMOVEMENT_INDEX] = data[XMOVEMENT_INDEX] * screenSize[0];
        mElevatorData[YMOVEMENT_INDEX] = data[YMOVEMENT_INDEX] * screenSize[1];
        mElevatorData[YMIN_INDEX] = data[YMIN_INDEX] * screenSize[1];
        mElevatorData[YMAX_INDEX] = data[YMAX_INDEX] * screenSize[1];
        // The array is kept, not copied, so update moves the caller's coordinates directly.
        mTargetPosition = coordinates;
        mStartXMove = mElevatorData[XMOVEMENT_INDEX];
        mStartYMove = mElevatorData[YMOVEMENT_INDEX];
    }

    /**
     * Update the position of the target as the elevator moves...
     * 
     * @param deltaTime
     */
    public void update(float deltaTime) {
        mTargetPosition[1] += mElevatorData[YMOVEMENT_INDEX] * deltaTime;
        // Crossing a limit reverses the speed and puts the position back on the limit: max 400,
        // position 395, speed 100 and delta 0.1 give 405, which is set to 400 with speed −100.
        if (mTargetPosition[1] > mElevatorData[YMAX_INDEX]) {
            mElevatorData[YMOVEMENT_INDEX] = -mElevatorData[YMOVEMENT_INDEX];
            mTargetPosition[1] -= (mTargetPosition[1] - mElevatorData[YMAX_INDEX]);
        } else if (mTargetPosition[1] < mElevatorData[YMIN_INDEX]) {
            mElevatorData[YMOVEMENT_INDEX] = -mElevatorData[YMOVEMENT_INDEX];
            mTargetPosition[1] += (mElevatorData[YMIN_INDEX] - mTargetPosition[1]);
        }
    }

    /**
     * Reset to starting position.
     */
    public void reset() {
        // Only speeds are restored; the target position stays where update left it.
        mElevatorData[XMOVEMENT_INDEX] = mStartXMove;
        mElevatorData[YMOVEMENT_INDEX] = mStartYMove;
    }
}
