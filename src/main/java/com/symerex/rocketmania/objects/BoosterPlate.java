/*
 * Gives a player rocket a push when it touches the plate while pointing roughly the same way.
 * collide filters by object type and angle, measures the distance between centres, and if the
 * rocket is inside the boost radius and closer than any earlier hit, passes a boost duration,
 * falloff time and movement vector to the rocket through startBoost. The recorded closest distance
 * only shrinks, and initBehavior is where it is reset to the full radius.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.geometry.Vector2;

public class BoosterPlate extends MovingObject {

    /**
     * Indices into mTypeData, the per-type float parameters of this plate.
     */
    public static final int POWER_INDEX = 0;
    public static final int BOOST_DURATION_INDEX = 1;
    public static final int BOOST_FALLOF_INDEX = 2;
    public static final int BOOST_RADIUS_INDEX = 3;
    public static final int BOOST_ANGLE_INDEX = 4;

    protected SpriteObject mTarget;
    protected float[] mMovement = new float[2];
    protected float[] mTempArray = new float[2];
    protected float mSaveEngineFactor;
    protected float mPowerFactor;
    protected float mBoostRadius;
    protected float mCurrentDist;
    protected float mFallofCounter;
    protected float mFullPowerCounter;
    protected PlayerRocket mPlayerRocket;

    @Override
    public void initBehavior(GameInator gameInator) {

        super.initBehavior(gameInator);
        // Boost radius is the plate's diagonal times a factor: a 30 by 40 plate with factor 2
        // gives 50 * 2 = 100.
        mBoostRadius = (float) Math.sqrt((width * width + height * height))
                * mTypeData[BOOST_RADIUS_INDEX];
        mCurrentDist = mBoostRadius;
        mPlayerRocket = null;
    }

    @Override
    public void collide(GameInator gameInator, SpriteObject object) {
        if (object.getType() == RocketManiaObjID.PLAYERROCKET_OBJ_ID) {
            // Check angle.
            float angle = Math.abs(object.rotation[2] - rotation[2]);
            // Folds the difference into 0..π: rocket at 6.0 rad and plate at 0.2 rad give 5.8,
            // which becomes 2π − 5.8 ≈ 0.48.
            if (angle > 3.1415927f) {
                angle = 6.2831855f - angle;
            }
            if (angle > mTypeData[BOOST_ANGLE_INDEX]) {
                return;
            }
            mTarget = object;
            float xDist = position[0] - object.position[0];
            float yDist = position[1] - object.position[1];
            float dist = (float) Math.sqrt(xDist * xDist + yDist * yDist);
            if (dist < mBoostRadius && dist < mCurrentDist) {
                mCurrentDist = dist;
                if (mPlayerRocket == null) {
                    // The first type PLAYERROCKET_OBJ_ID object that qualifies is kept and cast to PlayerRocket.
                    mPlayerRocket = (PlayerRocket) object;
                }
                mFullPowerCounter = mTypeData[BOOST_DURATION_INDEX];
                mFallofCounter = mTypeData[BOOST_FALLOF_INDEX];
                // Power falls linearly with distance: radius 100, distance 25 and power 4 give
                // 0.75 * 4 = 3, and a rocket at the edge gets 0.
                float diff = 1.0f - dist / mBoostRadius;
                mTempArray[0] = mTypeData[POWER_INDEX] * diff;
                mTempArray[1] = 0.0f;
                // The push lies along x and is rotated by the negative of the rocket's angle to
                // give the movement vector.
                Vector2.rotateZAxis(mTempArray, mMovement, -object.rotation[2]);
                mPlayerRocket.startBoost(mFullPowerCounter, mFallofCounter, mMovement);
            }
        }

    }

}
