package com.symerex.openglen.nibbler;

/**
 * An input event from the platform: type says what happened and value carries the engine key
 * code (not the platform's).
 */
public class UserEvent {
    /** Key down event. */
    public static final int KEY_DOWN = 44544;
    /** Key up event. */
    public static final int KEY_UP = 44545;

    public int type;
    public int value;

    public UserEvent(int type, int value){
        this.type = type;
        this.value = value;
    }
}
