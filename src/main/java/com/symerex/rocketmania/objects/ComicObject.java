/*
 * Plays a comic panel: once all its animations have finished it waits COMIC_WAIT seconds, then
 * spawns the next object named in its type data, frees its animations and loads new ones from the
 * rest of the type data, doing this hand-over only once. A handled back key skips the whole frame.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.gameengine.objects.TouchObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;

public class ComicObject extends MovingObject {
    /**
     * Type-data layout: entry 0 is the next object ID, and entries from 1 on are animation IDs.
     */
    public static final int NEXT_ANIM_INDEX = 1;
    public static final int NEXT_OBJECT_INDEX = 0;
    protected static final float COMIC_WAIT = 1.5f;
    protected float mTimer;
    protected boolean mHaveLinked = false;

    @Override
    public void doBehavior(GameInator gameInator, float interval) {
        // When the back key is taken, neither movement nor timing runs this frame.
        if (TouchObject.handleBackKey(gameInator) == true) {
            return;
        }
        super.doBehavior(gameInator, interval);
        if (mTimer > 0) {
            // Wait duration in timer, and then go to next data field.
            mTimer -= interval;
            if (mTimer <= 0) {
                // mHaveLinked makes the hand-over happen once; later timer expiries do nothing.
                if (mTypeData != null && mHaveLinked == false) {
                    try {
                        // An ID of 0 or less loads new animations without spawning an object.
                        if (mTypeData[NEXT_OBJECT_INDEX] > 0) {
                            SpriteObject sprite = gameInator.getLevelManager().getSpriteObject(
                                    gameInator, (int) mTypeData[NEXT_OBJECT_INDEX], mScreenSize, null,
                                    null);
                            gameInator.getBehaviorController().addBehaviorObject(sprite);
                        }
                        mHaveLinked = true;
                        // Release current animations.
                        releaseAnimations(gameInator);
                        if (mTypeData != null) {
                            // Loads length − 1 animations: type data {12, 4, 5} spawns object 12
                            // and sets anim[0] to 4 and anim[1] to 5, so anim needs room for them.
                            for (int i = 0, j = mTypeData.length - 1; i < j; i++) {
                                anim[i] = gameInator.getLevelManager().getAnimation(
                                        (int) mTypeData[i + NEXT_ANIM_INDEX], this);
                            }
                        }
                    } catch (OpenGLENException ogle) {
                        // Loader errors are rethrown as unchecked exceptions.
                        throw new IllegalArgumentException(ogle);
                    }
                }
            }

            // While the timer runs, the finished-animation check is skipped.
            return;
        }
        // With no animations at all this stays true, so the timer starts straight away.
        boolean allFinished = true;
        for (int i = 0; i < anim.length; i++) {
            Animation3D a = anim[i];
            if (a != null) {
                if (a.isFinished() == false) {
                    allFinished = false;
                    break;
                }
            }
        }
        if (allFinished == true) {
            // Start timer.
            mTimer = COMIC_WAIT;
        }
    }

    @Override
    public void addPosition() {
        // Uses the integer variant of the position update.
        super.addPositionInt();
    }

    /**
     * Release animation.
     * 
     * @param gameInator
     */
    void releaseAnimations(GameInator gameInator) {
        for (int i = 0; i < anim.length; i++) {
            if (anim[i] != null) {
                gameInator.getLevelManager().releaseAnimation(anim[i]);
                anim[i] = null;
            }
        }
    }
}
