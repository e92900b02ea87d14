package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.animation.ParticlePositionAnimation;
import com.symerex.gameengine.objects.MovingObject;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.rocketmania.RocketMania;

/**
 * Pickup object that flies off screen and is removed for good once it leaves the shared world
 * bounds.
 */
public class EnergyCapsule extends MovingObject {

	protected float[] mXplosion;

	public EnergyCapsule() {
		mType = RocketManiaObjID.ENERGYCAPSULE_OBJ_ID;
	}

	@Override
	public void initBehavior(GameInator behaviors) {
		super.initBehavior(behaviors);

		mXplosion = behaviors.getLevelManager()
				.getFloatParameter("xplosion");

		// mWorldBounds is static, so the first capsule to initialise computes it for all capsules;
		// destroy() clears it so the next level recomputes it.
		if (mWorldBounds == null) {
			mWorldBounds = new int[4];

			SpriteObject background = behaviors.getBehaviorController()
					.getObject(RocketMania.BACKGROUND_VALUE);

			float zPos = background.position[2];

			/*
			 * Determine how big the background is and how it's scaled
			 */
			mWorldBounds[0] = (int) ((mWorldLimit[0] - (mScreenSize[0] * zPos / 2f)));
			// Left/top edge is the world limit minus half a screen scaled by depth, e.g. limit 0,
			// screen 800, zPos 1 gives -400.
			mWorldBounds[1] = (int) ((mWorldLimit[1] - (mScreenSize[1] * zPos / 2f)));

			// Width is the limit span plus one full scaled screen, e.g. limits 0..1000, screen
			// 800, zPos 1 gives 1800.
			mWorldBounds[2] = (int) ((mWorldLimit[2] - mWorldLimit[0] + (mScreenSize[0] * zPos)));
			mWorldBounds[3] = (int) ((mWorldLimit[3] - mWorldLimit[1] + (mScreenSize[1] * zPos)));
		}

		mRenderPrio = 3;
	}

	@Override
	protected void setParticlePosAnimation(ParticlePositionAnimation anim) {
		anim.setRotationPosition(rotation, position);
		// mXplosion must have at least six entries.
		anim.setSpeedFactor(mXplosion[5]);
	}

	/**
	 * @return the energy
	 */
	public int getEnergy() {
		return mPickupValue;
	}

	protected static int[] mWorldBounds;
	protected static int[] mBoundsResult = new int[2];

	@Override
	public void destroy() {
		super.destroy();

		// Destroying any capsule drops the shared bounds for every capsule.
		mWorldBounds = null;
	}

	@Override
	public void doBehavior(GameInator behaviors, float timeElapsed) {
		super.doBehavior(behaviors, timeElapsed);

		/*
		 * Energy capsules do NOT do simple moving!!! They move out of screen
		 * and will never return. So check if we moved and have moved out of
		 * bounds!
		 */
		if ((mMovement[0] != 0f) || (mMovement[1] != 0f)) {
			// mBoundsResult is a static scratch array shared by all capsules.
			if (checkBounds(mWorldBounds, spritePos, (int) mCullRadius,
					mBoundsResult)) {
				// Remove forever!
				removeSprite(behaviors);
			}
		}
	}

	@Override
	public void collide(GameInator behaviors, int collidePower) {
		// A capsule already out of energy ignores further hits, so its destroy animation is not
		// restarted.
		if (mEnergy <= 0) {
			return;
		}

		if (collidePower > 0) {
			mEnergy -= collidePower;

			if (mEnergy > 0) {
				// Still alive -> Hit animation only!
				startHitAnimation(mHitAnimLoop);

				if (mHitSound != 0) {
					behaviors.playSoundFX(mHitSound);
				}
			} else {
				/*
				 * Out of energy: start the hit animation if there is one,
				 * otherwise the destroy animation
				 */
				if (mHitAnimation != null) {
					startHitAnimation(mHitAnimLoop);
				} else {
					startDestroyAnimation(behaviors);
				}
			}
		}

		return;
	}

	public int getTotalEnergy(GameInator behaviors)
			throws OpenGLENException {
		return getEnergy();
	}

	public int getTotalPoints(GameInator behaviors)
			throws OpenGLENException {
		return mPoints;
	}

	@Override
	public void collide(GameInator behaviors, SpriteObject sprite) {
		// Type BULLET_VALUE is passed on only when mIsShootToPickup is set.
		if ((sprite.getType() != RocketMania.BULLET_VALUE)
				|| (mIsShootToPickup)) {
			super.collide(behaviors, sprite);
		}
	}
}
