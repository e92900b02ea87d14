/*
 * Pulls the player rocket toward this object each frame with a force that falls off with the
 * square of the distance, measured in percent of the screen, and pushes any colliding sprite back
 * out to a minimum distance. Type data supplies mass, gravity constant, minimum distance and how
 * much of the rocket's engine direction mixes into the pull; without type data or a rocket no pull
 * is applied.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.utils.MathUtils;
import com.symerex.rocketmania.RocketMania;

public class GravityObject extends MovingObject {
	public static final int MASS_INDEX = 0;
	public static final int GRAVITY_INDEX = 1;
	public static final int MIN_DISTANCE_INDEX = 2;
	public static final int ROCKET_VECTOR_FACTOR = 3;

	protected PlayerRocket mRocket;

	protected Vector3 mGravityVec = new Vector3();
	protected Vector3 mRocketVec = new Vector3();
	protected float[] mTempVec = new float[2];

	public GravityObject() {
		mType = RocketManiaObjID.GRAVITY_OBJ_ID;
	}

	@Override
	public void initBehavior(GameInator behaviors) {
		super.initBehavior(behaviors);

		mRocket = (PlayerRocket) behaviors.getBehaviorController().getObject(
				RocketMania.ROCKET_VALUE);
	}

	@Override
	public void doBehavior(GameInator behaviors, float timeElapsed) {
		super.doBehavior(behaviors, timeElapsed);

		if (mRocket != null) {
			if (mTypeData != null) {
				drawRocket(behaviors, timeElapsed);
			}
		}
	}

	private final void drawRocket(GameInator behaviors, float timeElapsed) {

		// Offsets from rocket to this object in percent of screen size: screen 800x480, object at
		// (500,240), rocket at (100,240) gives x 50, y 0, dist 50.
		float x = (spritePos[0] - mRocket.spritePos[0]) / mScreenSize[0] * 100f;
		float y = (spritePos[1] - mRocket.spritePos[1]) / mScreenSize[1] * 100f;

		float dist = (float) Math.sqrt(x * x + y * y);

		// Clamping stops the pull from growing without bound as the rocket nears the centre.
		if (dist < mTypeData[MIN_DISTANCE_INDEX]) {
			dist = mTypeData[MIN_DISTANCE_INDEX];
		}

		if (!Float.isNaN(dist)) {
			// For example gravity 1 and mass 5000 at distance 50 give 5000/2500 = 2, a strength
			// that is scaled by timeElapsed below.
			float gravity = mTypeData[GRAVITY_INDEX] * mTypeData[MASS_INDEX]
					/ (dist * dist);

			if (!Float.isNaN(gravity)) {
				mGravityVec.set(x, y, 0);

				Velocity3.setToVector(mRocket.mRotatedEngine, mRocketVec.values);

				// The engine direction, scaled by this factor, is added to the pull direction;
				// only the normalized sum's direction is used, while the strength stays the
				// gravity value.
				mRocketVec.mult(mTypeData[ROCKET_VECTOR_FACTOR]);

				Vector3.add(mGravityVec.values, mRocketVec.values,
						mRocketVec.values);

				// A zero sum has no direction to normalize, so no pull is added that frame.
				if ((mRocketVec.values[0] != 0) || (mRocketVec.values[1] != 0)) {
					mRocketVec.normalize();

					float xdraw = mRocketVec.values[0] * gravity
							* timeElapsed;
					float ydraw = mRocketVec.values[1] * gravity
							* timeElapsed;

					mRocket.mRocketMovement[0] += xdraw;
					mRocket.mRocketMovement[1] += ydraw;
				}
			}
		}
	}

	@Override
	public void collide(GameInator behaviors, SpriteObject collideSprite) {
		super.collide(behaviors, collideSprite);

		// The minimum distance is the first bounds value; padding is 1% of the width.
		int minDistance = (int) mBounds.getBounds()[0];

		if (checkTooClose(collideSprite, minDistance, (int) (width * 0.01f))) {
			if (collideSprite.getType() == RocketManiaObjID.PLAYERROCKET_OBJ_ID) {
				PlayerRocket rocket = (PlayerRocket) collideSprite;
				rocket.clearRocketMovement();
			}
		}
	}

	private boolean checkTooClose(SpriteObject sprite, int minDistance,
			int padding) {
		boolean returnVal = false;
		mTempVec[0] = sprite.spritePos[0] - spritePos[0];
		mTempVec[1] = (int) (sprite.spritePos[1] - spritePos[1]);

		float dist = (float) Math.sqrt((mTempVec[0] * mTempVec[0])
				+ (mTempVec[1] * mTempVec[1]));

		// Also true when dist is NaN; the sprite is moved out along the same angle to the minimum
		// distance plus padding.
		if (!(dist >= minDistance)) {
			float a = MathUtils.angle(mTempVec, 0);

			float x = (float) Math.cos(a) * (padding + minDistance);
			float y = -(float) Math.sin(a) * (padding + minDistance);

			sprite.position[0] = position[0] + x;
			sprite.position[1] = position[1] + y;

			sprite.spritePos[0] = spritePos[0] + x;
			sprite.spritePos[1] = spritePos[1] + y;

			returnVal = true;
		}

		return returnVal;
	}
}
