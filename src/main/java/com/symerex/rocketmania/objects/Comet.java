/*
 * Points a comet along the direction its animation is moving and flips the sign of its height when
 * it heads between π/2 and 3π/2, before running the inherited movement.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.utils.MathUtils;

public class Comet extends MovingObject {

    public Comet() {
        mType = RocketManiaObjID.COMET_OBJ_ID;
    }

    float[] mValues = new float[2];
    float[] mPrevValues = new float[2];

    @Override
    public void doBehavior(GameInator gameInator, float interval) {
        // Turn the comet along the movement of its last active animation.
        Animation3D highest = null;
        // Uses the last non-null animation among slots 2, 1 and 0.
        for (int i = 2; i >= 0; i--) {
            if (anim[i] != null) {
                highest = anim[i];
                break;
            }
        }
        if (highest != null) {
            mPrevValues[0] = mValues[0];
            mPrevValues[1] = mValues[1];
            highest.getValues(mValues, 0);
            // Heading comes from the change in the animation's first two values since the previous
            // frame; the first frame compares against 0, 0.
            float angle = MathUtils.angle(mValues[1] - mPrevValues[1], mValues[0] - mPrevValues[0]);
            spriteRotation[2] = angle;
            // Height ends up negative for headings between π/2 and 3π/2 and positive otherwise.
            if (angle > 1.5707964f && angle < 4.712389f) {
                if (height > 0.0f) {
                    setHeight(-height, 32);
                }
            }
            else {
                if (height < 0.0f) {
                    setHeight(-height, 32);
                }
            }
        }
        super.doBehavior(gameInator, interval);
    }

}
