/*
 * A sprite moved by the directional keys: each held key shifts it by mMovement times the frame
 * time times the screen size on that axis. Key code 65 turns animation looping on or off, and
 * removal puts the sprite back where initBehavior found it instead of discarding it.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.objects.MovingObject;

public class KeyPadObject extends MovingObject {
    protected float mMovement = 0.1f;
    protected float[] mStartPos = new float[2];
    protected float mStartEnergy;
    protected boolean mPlayAnimations = false;
    protected int mAnimationLoops[];

    @Override
    public void initBehavior(GameInator gameInator) {
        super.initBehavior(gameInator);

        mStartPos[0] = spritePos[0];
        mStartPos[1] = spritePos[1];
        mStartEnergy = mEnergy;

        // Original loop counts are saved so enableAnimations can set them to zero and later
        // restore them; null slots keep 0.
        mAnimationLoops = new int[anim.length];
        for (int i = 0; i < anim.length; i++) {
            if (anim[i] != null)
                mAnimationLoops[i] = anim[i].getLoopCount();
        }

        // Since mPlayAnimations starts false, animations begin with zero loops.
        enableAnimations(gameInator, mPlayAnimations);
    }

    @Override
    public void doBehavior(GameInator gameInator, float tslf) {
        final InputHandler ih = gameInator.getInputHandler();

        if (ih.isKeyDown(InputHandler.DPAD_LEFT)) {
            // Example: a 480px-wide screen and a tslf of 0.5 move it 0.1 * 0.5 * 480 = 24px left.
            spritePos[0] -= mMovement * tslf * mScreenSize[0];
        }

        if (ih.isKeyDown(InputHandler.DPAD_RIGHT)) {
            spritePos[0] += mMovement * tslf * mScreenSize[0];
        }

        if (ih.isKeyDown(InputHandler.DPAD_UP)) {
            spritePos[1] -= mMovement * tslf * mScreenSize[1];
        }

        if (ih.isKeyDown(InputHandler.DPAD_DOWN)) {
            spritePos[1] += mMovement * tslf * mScreenSize[1];
        }

        if (ih.isKeyDown(65)) {
            toggleAnimation(gameInator);
            // The key code is cleared right after toggling, so the next frame does not find it
            // down and toggle back.
            gameInator.getInputHandler().clearKeyCodes(65);
        }

        super.doBehavior(gameInator, tslf);
    }

    private void toggleAnimation(GameInator gameInator) {
        mPlayAnimations = !mPlayAnimations;
        enableAnimations(gameInator, mPlayAnimations);
    }

    private void enableAnimations(GameInator gameInator, boolean play) {
        for (int i = 0; i < anim.length; i++) {
            if (anim[i] != null) {
                if (play) {
                    anim[i].setLoopCount(mAnimationLoops[i]);
                } else {
                    anim[i].setLoopCount(0);
                }
            }
        }
    }

    @Override
    protected void removeSprite(GameInator gameInator) {
        if (mDestroyAnimation != null) {
            gameInator.releaseAnimation(mDestroyAnimation);
            mDestroyAnimation = null;
        }
        // The start position is restored, renderFlag is set and mEnergy is set to 1.
        spritePos[0] = mStartPos[0];
        spritePos[1] = mStartPos[1];
        renderFlag = true;
        mEnergy = 1;
    }
}
