/*
 * A projectile that flies straight along the launch angle from its data, adding the rocket's
 * current movement, and removes itself once culled. On hitting a shoot-to-pickup object with
 * points it damages it through the inherited collide and credits the level goal when that object's
 * energy reaches exactly 0.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.geometry.Vector2;
import com.symerex.rocketmania.RocketMania;

public class Bullet extends MovingObject {

    public Bullet() {
        mType = RocketMania.BULLET_VALUE;
    }

    /**
     * Unit vector along x that initBehavior rotates to the launch angle.
     */
    final float[] mNormalized = { 1f, 0.0f };

    @Override
    public void doBehavior(GameInator gameInator, float interval) {
        // Once culled the bullet removes its sprite instead of moving on.
        if (mIsCulled == false) {
            super.doBehavior(gameInator, interval);
        } else {
            removeSprite(gameInator);
        }
    }

    @Override
    public void initBehavior(GameInator gameInator) {
        super.initBehavior(gameInator);
        if (mData != null) {

            // mData[5] is the launch angle and mData[2] the speed as a fraction of screen size per
            // axis: on an 800 by 480 screen, speed 0.5 at angle 0 gives 400 on x.
            Vector2.rotateZAxis(mNormalized, mMovement, mData[5]);
            mMovement[0] = mMovement[0] * mScreenSize[0] * mData[2];
            mMovement[1] = mMovement[1] * mScreenSize[1] * mData[2];
            PlayerRocket rocket = (PlayerRocket) gameInator.getBehaviorController().getObject(RocketMania.ROCKET_VALUE);
            // Bullets inherit the rocket's movement when a ROCKET_VALUE PlayerRocket exists.
            if (rocket != null) {
                mMovement[0] += rocket.mRocketMovement[0] * mScreenSize[0];
                mMovement[1] += rocket.mRocketMovement[1] * mScreenSize[1];
            }
        }
    }

    @Override
    public void collide(GameInator gameInator, SpriteObject object) {
        int power = object.mPickupValue;
        if (object.mPoints > 0 && PlayerRocket.mGoal != null) {
            if (object.mIsShootToPickup) {
                super.collide(gameInator, object);

                if (object.mEnergy == 0) {
                    // Destroyed. So can collect.
                    PlayerRocket.mGoal.collectObjects(gameInator, object.mPoints, power);
                }
            }
        }
    }

}
