package com.symerex.gameengine;

import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;

/**
 * Supplies game with triggering ability.
 * 
 * Registers eventlisteners. If any are fired, mapped levelTriggers will be executed. Then the
 * event listener will be discarded until another level will need it. LevelTriggers will be used
 * when needing to replace an existing Animation. NOT USED WHEN USING DYNAMIC TEXTURE ANIMATION.
 * 
 * 
 */
public class EventAnimationTrigger extends EventTrigger {

    // Target sprite and animation variable.
    protected SpriteObject mSprite;
    protected String mAnimation;

    /**
     * Swaps the target sprite's animations for the one named by mAnimation when any of the given
     * event names fires.
     */
    public EventAnimationTrigger(String[] names, SpriteObject target, String animation) {

        super(names);

        mSprite = target;
        mAnimation = animation;
    }

    public void trigger(GameInator gameInator, String name) {

        int len = mSprite.anim.length;

        for (int i = 0; i < len; i++) {

            try {
                // Null slots stay empty. Only slots that already hold an animation are replaced,
                // and the variable is resolved again for each slot.
                if (mSprite.anim[i] != null) {

                    mSprite.anim[i] =
                        gameInator.getLevelManager()
                            .getAnimation(
                                gameInator.getLevelManager()
                                    .resolveVariable(mAnimation),
                                mSprite);
                }
            } catch (OpenGLENException e) {

                // trigger does not declare OpenGLENException, so the checked exception is wrapped
                // in an unchecked one.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
