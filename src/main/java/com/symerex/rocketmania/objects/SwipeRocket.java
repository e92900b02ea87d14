/*
 * Player rocket steered by swipe gestures. While attached it launches on a swipe whose angle is
 * within about 1.2 rad of 0. After release, controlRocket turns each swipe's speed and direction
 * into thrust: backward-pointing swipes thrust along a reshaped vector without turning the ship,
 * and other swipes turn the ship toward them. rocketReleased checks whether the rocket has left
 * the screen, then charges a time penalty and a life.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.input.TouchInputTracker;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.geometry.Velocity3;
import com.symerex.openglen.utils.Log;
import com.symerex.openglen.utils.MathUtils;

public class SwipeRocket extends PlayerRocket {
	public static final float DRAGBUTTON_ALPHA = 0.2f;
	public static final int ROCKET_MAX_DRAG_INDEX = 8;
	/**
	 * ROCKET BACK FACTOR
	 */
	public static final int ROCKET_BACK_FACTOR_INDEX = 9;

	protected float[] mTouchVector = new float[3];
	protected float[] mTempSwipeVec = new float[3];
	
	protected boolean mDebugRocket = false;

	protected float mEngineAngle;

	@Override
	public void initBehavior(GameInator game) {
		super.initBehavior(game);
		// A lives value of -1 skips updating the goal display.
		int lives = mPlayer.getLives();
		if (lives != -1) {
			mGoal.rocketValue(lives);
		}
	}

	@Override
	protected void resetRocket(GameInator game) {
		super.resetRocket(game);
		mEngineAngle = 0;
	}

	@Override
	protected void rocketReleased(GameInator game, float dt) {
		super.rocketReleased(game, dt);
		// Leaving the screen after release costs a time penalty and a life. STATE_ROCKET_OFFSCREEN then runs for
		// 1.7 seconds.
		if (checkOffscreen(game)) {
			if (mTime != null) {
				mTime.decreasePenalty();
			}
			mState = STATE_ROCKET_OFFSCREEN;
			mCounter = 1.7f;
			checkOutOfTime();
			decreaseLife(game);
		}
	}

	protected boolean checkOffscreen(GameInator game) {
		// Uses the world limits (indices 1, 2 and 3) when they exist, and the screen otherwise,
		// each widened by mShipSize. Only the right, top and bottom edges are tested.
		float limit[] = mWorldPosition.getWorldLimit();

		if (limit != null) {
			return (spritePos[0] > limit[2] + mShipSize)
					|| (spritePos[1] > limit[3] + mShipSize)
					|| (spritePos[1] + mShipSize < limit[1]);
		}
		return (spritePos[0] > mScreenSize[0] + mShipSize)
				|| (spritePos[1] > mScreenSize[1] + mShipSize)
				|| (spritePos[1] + mShipSize < 0);
	}

	@Override
	protected void controlRocket(float dt) {
		clearRocketEngine();
		switch (mTouchState) {
		case TouchInputTracker.NO_TOUCH:
		case TouchInputTracker.NO_MOVEMENT:
		case TouchInputTracker.DRAG:
			rocketThrust(mData[ROCKET_MIN_POWER_INDEX], dt,
					mData[ROCKET_MAX_POWER_INDEX], -spriteRotation[2]);
			mDirectionArray.clear();
			break;
		case TouchInputTracker.SWIPE:
			float angle;
			float len = mInputTracker.getSpeed();
			angle = mInputTracker.getAngle();
			Velocity3 vel = mInputTracker.getInputVelocity();
			Velocity3.setToVector(vel, mTouchVector);
			// Swipes between 1.37 and 4.91 rad are reshaped by sin(angle). At π, x is kept and y
			// is zeroed, while at 1.5 x is almost zeroed. x is also dropped while
			// mRocketMovement[0] is below the back factor, and the length taken before reshaping
			// is multiplied by 1.5.
			if (angle > 1.37f && angle < 4.91f) {
				len = Math.abs(Vector3.length(mTouchVector, 0));
				float sin = Math.abs((float) Math.sin(angle));
				mTouchVector[0] *= (1.0f - sin);
				mTouchVector[1] *= sin;
				if (mRocketMovement[0] < mData[ROCKET_BACK_FACTOR_INDEX]) {
					mTouchVector[0] = 0;
				}
				angle = MathUtils.angle(mTouchVector[1], mTouchVector[0]);
				mEngineAngle = angle;
				len = len * 1.5f;
			} else {
				// Other swipes turn the ship toward the swipe vector, but thrust still uses the
				// tracker's angle.
				float swipeangle = MathUtils.angle(mTouchVector[1],mTouchVector[0]);
				updateRotation(swipeangle, dt);
				mEngineAngle = spriteRotation[2];
			}
			float speed = len * mData[ROCKET_POWER_INDEX];
			Log.d("GAMEINATOR", "Engine power: " + speed);
			rocketThrust(speed, dt,
					mData[ROCKET_MAX_POWER_INDEX], -angle);
			break;
		default:
			break;
		}
	}

	protected float dragRocket(float dt, Vector3 dest) {
		// Writes the drag vector into dest and returns its length, or 0 at or below
		// DRAG_THRESHOLD.
		mInputTracker.calculateDragVector(dest);
		float force = dest.length();
		// Drags of DRAG_THRESHOLD or less count as no force and leave the heading unchanged.
		if (force > DRAG_THRESHOLD) {
			float angle = MathUtils.angle(dest.values[1], dest.values[0]);
			spriteRotation[2] = angle;
		} else {
			force = 0;
		}
		return force;
	}

	@Override
	public void releaseObject() {
		super.releaseObject();
	}

	@Override
	protected void rocketAttached(GameInator game, float dt) {

		// In debug mode a swipe only turns the attached rocket and never launches it.
		if (mDebugRocket) {
			if (mTouchState == TouchInputTracker.SWIPE) {
				float angle = mInputTracker.getAngle();
				if (Float.isNaN(angle)) {
					Log.d("GAMEINATOR",
							"---------Angle is NAN---------------------------");
				}
				spriteRotation[2] = angle;
			}

		} else {
			if (mTouchState == TouchInputTracker.SWIPE) {
				float angle = mInputTracker.getAngle();
				if (angle < 1.2f
						|| angle > 5.083185f) {
					launchRocket(game, dt);
				}
			} else {
				// Without a swipe, the elevator keeps moving the attached rocket.
				mElevator.update(dt);
			}
		}
	}

	@Override
	protected void launchRocket(GameInator game, float dt) {
		clearRocketMovement();
		clearRocketEngine();
		if (mTouchState == TouchInputTracker.SWIPE) {
			// calculate initial Angle
			spriteRotation[2] = mInputTracker.getAngle();
			mRocketStartSpeed.rotateZAxis(-spriteRotation[2], mRocketMovement);
		}

		mState = STATE_ROCKET_RELEASED;
		clearDragAngle();
	}

	@Override
	protected void decreaseLife(GameInator game) {
		// State and counter are set before super.decreaseLife runs.
		mCounter = 1.7f;
		mState = STATE_ROCKET_DESTROYED;
		super.decreaseLife(game);
	}

}
