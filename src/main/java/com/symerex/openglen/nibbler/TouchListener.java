/*
 * Touch gesture callbacks for down, move, up, tap and long press, each taking a pointer index,
 * coordinates and a timestamp and returning a boolean.
 */
package com.symerex.openglen.nibbler;

public interface TouchListener {
    public static int MAX_FINGERS = 4;
    boolean touchDown(int pointer, float x, float y, long timestamp);
    boolean touchMove(int pointer, float x, float y, long timestamp);
    boolean touchUp(int pointer, float x, float y, long timestamp);
    boolean touchTap(int pointer, float x, float y, long timestamp);
    boolean longPress(int pointer, float x, float y, long timestamp);
}
