package com.symerex.openglen.animation;

/**
 * Type codes of the animations in this package. Each constructor stores its code in mType, which
 * getType() returns and the level files name (LINEAR_ANIM, SINUS_ANIM, VELOCITY_ANIM).
 */
public interface AnimationID
{
    /**
     * Animation ID for the linear animation.
     */
    public static final int LINEAR_ID       =   10000;

    /**
     * Animation ID for the sinus animation.
     */
    public static final int SINUS_ID        =   10001;

    /**
     * Animation ID for the velocity animation.
     */
    public static final int VELOCITY_ID     =   10002;
}
