/*
 * Game sprite that keeps its own position, rotation and scale plus offsets, and each frame writes
 * their sums into the inherited render transform. initBehavior caches screen size and culling
 * bounds in statics shared by all sprites. doBehavior runs each frame: event or animation-end
 * removal first, then destruction, then animations, then movement, transform, collision bounds and
 * a culled or real render call. collide spends energy and either plays a hit animation or sets a
 * destroy flag that checkDestroy handles on the next frame. releaseObject resets per-instance
 * state so a pooled instance can be reused.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.gameengine.animation.ParticlePositionAnimation;
import com.symerex.gameengine.behavior.InstancedBehavior;
import com.symerex.gameengine.collision.Bounds;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;
import com.symerex.openglen.geometry.Vector3;
import com.symerex.openglen.objects.GLBlitObject;
import com.symerex.openglen.utils.JavaUtils;

public class SpriteObject extends GLBlitObject implements InstancedBehavior
{
	/**
	 * These statics are shared by every sprite. The first initBehavior sets them and destroy
	 * clears them.
	 */
	protected static int[]				mScreenSize;
	protected static int[]				mScreenBounds;
	/**
	 * Incremented each time renderObject skips a sprite; nothing here resets it.
	 */
	public static int 					mCulled;
	
	public static final int 			OFFSET_POSITION_INDEX = 3;
	public static final int 			POSITION_INDEX = 0;
	public static final String			REMOVE_AFTER_ANIMATION = "ANIMEND";
	public boolean						mIsShootToPickup;
	public int							mDestroySound;
	public int							mPower;
	/**
	 * A value of -1 keeps the bounds registered and makes collide ignore this sprite. A value
	 * above 0 can be reduced by hits.
	 */
	public int 							mEnergy;
	public int							mStartEnergy;
	public int 							mHitSound;
	public int							mPoints;
	public Animation3D					mHitAnimation;
	public int							mDestroyAnimRef;
	public Animation3D					mDestroyAnimation;
	/**
	 * Holds the configured hit loop count, because the hit animation is parked at 0 loops until a
	 * hit happens.
	 */
	protected int 						mHitAnimLoop;
	public int							mPickupValue;
	protected float[]					mTypeData;
	protected LevelManager				mLevelManager;
	protected boolean					mInitialized = false;
	protected Animation3D				mTempAnimation;
	protected int						mID = -1;
	protected float[]					mData;
	protected float[]					mMovement;
	protected int						mPool;
	protected int						mPoolIndex;
	protected boolean					mDestroyFlag = false;
	protected boolean					mHasSavedTarget = false;
	protected String					mUserVariable;
	public float[] 						spritePos;
	public float[] 						spritePosOffset;
	public float[] 						spriteRotation;
	public float[] 						spriteRotateOffset;
	public float[] 						spriteScale;
	public float[] 						spriteScaleOffset;
	public Bounds						mBounds;
	/**
	 * Holds either REMOVE_AFTER_ANIMATION or an event name compared with the EVENT variable.
	 */
	protected String					mRemove;
	/**
	 * A value of -1 means setRenderPrio has not yet derived it.
	 */
	public int 							mRenderPrio;


	public SpriteObject()
	{
		mRenderPrio = -1;
		spritePos = new float[4];
		spritePosOffset = new float[4];
		spriteRotation = new float[4];
		spriteRotateOffset = new float[4];
		spriteScale = new float[] { 1, 1, 1, 1 };
		// With base scale 1 and offset 0, the summed scale starts at 1.
		spriteScaleOffset = new float[] { 0, 0, 0, 0};
		mMovement = new float[3];
		mType = GameInatorObjID.SPRITE_OBJECT_ID;
	}

	protected void setRenderPrio()
	{
		if(mRenderPrio < 0)
		{
			// Examples: z 3.7 gives 3; z -0.5 casts to 0, which gives 0; z -2 gives 1.
			int zPos = (int)position[2];
			if(zPos > -1)
			{
				mRenderPrio = zPos;
			} 
			else
			{
				mRenderPrio = 1;
			}
		} // end if
	} // end method

	public void setID(int objectID)
	{
		mID = objectID;
	}

	public int getID()
	{
		return mID;
	}

	public void initBehavior(GameInator gameInator)
	{
		if(mScreenSize == null)
		{
			mScreenSize = gameInator.getScreenDimension();
		} // end if
		// A material shading of -1, or no material, turns rendering off for this sprite.
		if(this.material != null && this.material.materialShading != -1)
		{
			this.renderFlag = true;
		}
		else
		{
			this.renderFlag = false;
		}
		if(mHitAnimation != null)
		{
			mHitAnimLoop = mHitAnimation.getLoopCount();
			// A loop count of 0 makes handleAnimations skip the hit animation until
			// startHitAnimation sets the saved count.
			mHitAnimation.setLoopCount(0);
		} // end if
		mLevelManager = gameInator.getLevelManager();
		addTransform();
		// this method uses position data
		setRenderPrio();
		setInitialized(true);
		// Culling bounds are built only once, and only under projection type 0. Otherwise they
		// stay null and renderObject never culls.
		if(mScreenBounds != null)
		{
			return;
		}
		if(gameInator.getLevelManager().getObjectLoader().getProjection().getType() == 0)
		{
			// calculate screenbounds for culling
			mScreenBounds = new int[4];
			float[] screenBounds = gameInator.getRenderer().getScreenBounds();
			mScreenBounds[0] = (int)screenBounds[0];
			mScreenBounds[1] = (int)screenBounds[1];
			mScreenBounds[2] = (int)screenBounds[2];
			mScreenBounds[3] = (int)screenBounds[3];
		}
	}

	public void doBehavior(GameInator gameInator, float deltaTime)
	{
		if(mRemove != null)
		{
			if(mRemove.equals(REMOVE_AFTER_ANIMATION))
			{
				// The sprite is removed as soon as any animation slot reports finished.
				for(int i = 0; i < anim.length; i++)
				{
					if(anim[i] != null && anim[i].isFinished())
					{
						gameInator.getBehaviorController().removeBehaviorObject(this);
						gameInator.releaseSpriteObject(this);
						return;
					} // end if
				} // end for
			} // end if
			else
			{
				String event = gameInator.getVariable("EVENT");
				if(event != null && event.equalsIgnoreCase(mRemove))
				{
					gameInator.getBehaviorController().removeBehaviorObject(this);
					gameInator.releaseSpriteObject(this);
					return;
				} // end if
			}
		} // end if
		// A sprite flagged as destroyed is handled first. Otherwise a finished destroy animation
		// removes it. Only a surviving sprite moves and renders.
		if(checkDestroy(gameInator))
		{
			removeSprite(gameInator);
		}
		else if(handleAnimations(gameInator, deltaTime))
		{
			removeSprite(gameInator);
		} // end if
		else
		{
			// Movement stops while a destroy animation exists, so the sprite stays put as it
			// plays.
			if(mDestroyAnimation == null)
			{
				addMovement(deltaTime);
			}
			addTransform();
			prepare(gameInator, deltaTime);
		}
	}

	protected void addMovement(float deltaTime)
	{
		// mMovement is in units per second. For example, 120 * 0.5 s moves 60.
		spritePos[0] += mMovement[0] * deltaTime;
		spritePos[1] += mMovement[1] * deltaTime;
		spritePos[2] += mMovement[2] * deltaTime;
	}

	public void setup(GameInator gameInator, float[] objectPos, float[] targetPos,
			float pixelsPerSecond)
	{
		spritePos[0] = objectPos[0];
		spritePos[1] = objectPos[1];
		// Only x and y are set. Example: from (0,0) to (30,40) at 100 per second gives a direction
		// of (0.6, 0.8) and movement (60, 80). The z movement is left as it was.
		mMovement[0] = targetPos[0] - objectPos[0];
		mMovement[1] = targetPos[1] - objectPos[1];
		Vector3.normalize2D(mMovement, 0);
		mMovement[0] *= pixelsPerSecond;
		mMovement[1] *= pixelsPerSecond;
	}

	protected void prepare(GameInator gameInator, float deltaTime)
	{
		if(renderFlag)
		{
			// Only a live sprite (energy above 0, or -1) registers collision bounds. A dead one
			// still renders until it is removed.
			if(mEnergy > 0 || mEnergy == -1)
			{
				if(mBounds != null)
				{
					addBounds(gameInator);
				}
			} // end if
			renderObject(gameInator, mRenderPrio);
		} // end if
	} // end method

	protected final void renderObject(GameInator gameInator, int renderPrio)
	{
		if(mBounds != null)
		{
			// Culling needs both the sprite bounds and the cached screen bounds.
			if(mScreenBounds != null && Bounds.isCulled(this, mScreenBounds, mCullRadius))
			{
				mCulled++;
				mIsCulled = true;
				return;
			} // end if
		} // end if
		mIsCulled = false;
		gameInator.renderObject(this, renderPrio);
	} // end method

	protected void addBounds(GameInator gameInator)
	{
		gameInator.getBehaviorController().getCollisionHandler().add(this, mPool);
		if(this.rotation[2] != 0)
		{
			// The bounds are turned opposite to the sprite's z rotation.
			mBounds.rotate(2, -this.rotation[2]);
		}
	} // end method

	public void addTransform()
	{
		addPosition();
		addScale();
		addRotation();
	} // end method

	public void addPosition()
	{
		addPositionFloat();
	} // end method

	protected void addPositionFloat()
	{
		this.position[0] = spritePos[0] + spritePosOffset[0];
		this.position[1] = spritePos[1] + spritePosOffset[1];
		this.position[2] = spritePos[2] + spritePosOffset[2];
	} // end method

	protected void addPositionInt()
	{
		// Adding 0.5 before the cast rounds positive x and y to the nearest whole number, for
		// example 10.6 to 11. The z value is only truncated.
		this.position[0] = (int)(spritePos[0] + spritePosOffset[0] + 0.5f);
		this.position[1] = (int)(spritePos[1] + spritePosOffset[1] + 0.5f);
		this.position[2] = (int)(spritePos[2] + spritePosOffset[2]);
	} // end method

	public void addScale()
	{
		this.scale[0] = spriteScale[0] + spriteScaleOffset[0];
		this.scale[1] = spriteScale[1] + spriteScaleOffset[1];
		this.scale[2] = spriteScale[2] + spriteScaleOffset[2];
		this.scale[3] = spriteScale[3] + spriteScaleOffset[3];
	} // end method

	public void addRotation()
	{
		this.rotation[0] = spriteRotation[0] + spriteRotateOffset[0];
		this.rotation[1] = spriteRotation[1] + spriteRotateOffset[1];
		this.rotation[2] = spriteRotation[2] + spriteRotateOffset[2];
		this.rotation[3] = spriteRotation[3] + spriteRotateOffset[3];
	} // end method

	public void collide(GameInator gameInator, SpriteObject collider)
	{
		collide(gameInator, collider.mPower);
	} // end method

	public void collide(GameInator gameInator, int power)
	{
		// Example: energy 3 hit by power 2 leaves 1 and plays the hit. Power 5 leaves -2 and flags
		// destruction. Energy -1 or 0 is ignored.
		if(mEnergy > 0 && power > 0)
		{
			mEnergy -= power;
			if(mEnergy > 0)
			{
				startHitAnimation(mHitAnimLoop);
				if(mHitSound != 0)
				{
					gameInator.playSoundFX(mHitSound);
				}
			} // end if
			else
			{
				startDestroyAnimation(gameInator);
			}
		} // end if
	} // end method

	protected void startHitAnimation(int loops)
	{
		if(mHitAnimation != null)
		{
			// The target is saved only once, so restoreTarget returns to the pre-hit state and not
			// to a mid-hit pose.
			if(mHasSavedTarget == false)
			{
				mHitAnimation.saveTarget();
				mHasSavedTarget = true;
			} // end if
			mHitAnimation.resetAnimation();
			mHitAnimation.setLoopCount(loops);
		} // end if
	} // end method

	protected void startDestroyAnimation(GameInator gameInator)
	{
		// Collision stops at once, but the flag is only acted on by checkDestroy on the next
		// doBehavior.
		gameInator.getBehaviorController().getCollisionHandler().remove(this);
		mDestroyFlag = true;
	} // end method

	public boolean handleAnimations(GameInator gameInator, float deltaTime)
	{
		boolean removeSprite = false;
		// The destroy animation runs only while its loop count is above 0. setAnimation guarantees
		// at least 1.
		if(mDestroyAnimation != null && mDestroyAnimation.getLoopCount() > 0)
		{
			mDestroyAnimation.animate(deltaTime);
			if(mDestroyAnimation.getCurrentLoop() >= mDestroyAnimation.getLoopCount()
					|| mDestroyAnimation.isFinished())
			{
				removeSprite = true;
			}
		} // end if
		if(mHitAnimation != null)
		{
			int loop = mHitAnimation.getLoopCount();
			// A loop count of 0 means the hit animation is idle, and -1 means it never ends.
			if(loop != 0)
			{
				if(mHitAnimation.animate(deltaTime))
				{
					if(loop != -1 && mHitAnimation.getCurrentLoop() >= loop)
					{
						// After the last hit loop, a sprite without energy starts destruction.
						// Otherwise the hit animation is parked again and its target restored.
						if(mEnergy <= 0)
						{
							startDestroyAnimation(gameInator);
						}
						else
						{
							mHitAnimation.setLoopCount(0);
							mHitAnimation.restoreTarget();
						}
					}
				}
			}
		} // end if
		int len = anim.length;
		for(int i = 0; i < len; i++)
		{
			if(anim[i] != null)
			{
				int loopCount = anim[i].getLoopCount();
				if(loopCount != 0)
				{
					if(anim[i].animate(deltaTime))
					{
						// A counted animation is stopped and restored once its current loop passes
						// the count.
						if(loopCount >= 0 && anim[i].getCurrentLoop() > loopCount)
						{
							anim[i].setLoopCount(0);
							anim[i].restoreTarget();
						} // end if
					} // end if
				} // end if
			} // end if
		} // end for
		return removeSprite;
	} // end method

	public void rotateAnimations(Animation3D[] animations, float angle)
	{
		int len = animations.length;
		for(int i = 0; i < len; i++)
		{
			if(animations[i] != null)
			{
				// The angle is applied negated, and null slots are skipped.
				animations[i].rotateZ(-angle);
			} // end if
		} // end for
	} // end method

	protected boolean checkDestroy(GameInator gameInator)
	{
		boolean remove = false;
		// The flag is consumed so destruction runs only once. All other animations are stopped.
		if(mDestroyFlag)
		{
			mDestroyFlag = false;
			for(int i = 0; i < anim.length; i++)
			{
				if(anim[i] != null)
				{
					anim[i].setLoopCount(0);
				} // end if
			} // end for
			if(mDestroySound != 0)
			{
				gameInator.playSoundFX(mDestroySound);
			}
			if(mDestroyAnimRef != 0)
			{
				mDestroyAnimation = setAnimation(gameInator, mDestroyAnimRef);
				if(mDestroyAnimation != null)
				{
					// An emitter-type destroy animation hides the sprite but keeps it alive so the
					// particles can play.
					if(mDestroyAnimation.getType() == GameInatorAnimationID.EMITTER_POSITION_ID)
					{
						this.renderFlag = false;
					} // end if
				} // end if
			} // end if
			else
			{
				// With no destroy animation, the sprite is hidden and doBehavior removes it in the
				// same frame.
				this.renderFlag = false;
				remove = true;
			}
		} // end if
		return remove;
	} // end method

	public Animation3D setAnimation(GameInator gameInator, int animID)
	{
		try
		{
			// The animation is also kept in mTempAnimation. Only types EMITTER_POSITION_ID, LINEAR_ID and SINUS_ID are
			// accepted; any other throws.
			mTempAnimation = gameInator.getLevelManager().getAnimation(animID, this);
			int aniType = mTempAnimation.getType();
			if(aniType == GameInatorAnimationID.EMITTER_POSITION_ID)
			{
				ParticlePositionAnimation posAni = (ParticlePositionAnimation)mTempAnimation;
				setParticlePosAnimation(posAni);
			} // end if
			else if(aniType == GameInatorAnimationID.SINUS_ID || aniType == GameInatorAnimationID.LINEAR_ID)
			{
				// do nothing

			} // end if
			else
			{
				throw new IllegalArgumentException("Not implemented support for "
						+ mTempAnimation.getClass().getName());
			} // end else
			mTempAnimation.resetAnimation();
			// handleAnimations only plays a destroy animation with loops above 0, so 0 is raised
			// to 1. Checked loading errors are rethrown as IllegalArgumentException.
			if(mTempAnimation.getLoopCount() == 0)
			{
				// set at least one loop
				mTempAnimation.setLoopCount(1);
			} // end if
		} // end try
		catch(OpenGLENException e)
		{
			throw new IllegalArgumentException(e);
		} // end catch
		return mTempAnimation;
	} // end method

	protected void setParticlePosAnimation(ParticlePositionAnimation posAni)
	{
		// Hands over this sprite's own rotation and position arrays so the emitter follows the
		// sprite.
		posAni.setRotationPosition(rotation, position);
	} // end method

	public void setBounds(Bounds bound)
	{
		mBounds = bound;
	}

	public void setCollisionPool(int pool)
	{
		mPool = pool;
	}

	public int getCollisionPool()
	{
		return mPool;
	}

	public void releaseObject()
	{
		super.releaseObject();
		mInitialized = false;
		mHitAnimation = null;
		mHasSavedTarget = false;
		mDestroyAnimation = null;
		mDestroyFlag = false;
		mDestroySound = 0;
		// Restores the defaults from the constructor so a reused instance starts clean. The scale
		// w is set to 0 here.
		setSpriteScale(1f,1f,1f);
		JavaUtils.clear(spriteScaleOffset, 0, 3);
		JavaUtils.clear(spriteRotation, 0, 3);
		JavaUtils.clear(spriteRotateOffset, 0, 3);
		JavaUtils.clear(mMovement, 0, 3);
		JavaUtils.clear(spritePosOffset, 0, 3);
		mID = -1;
		mPool = 0;
		mUserVariable = null;
		mRemove = null;
		mRenderPrio = -1;
	} // end method

	protected void removeSprite(GameInator gameInator)
	{
		// Unregisters the sprite from behavior updates, then returns it to the pool.
		gameInator.getBehaviorController().removeBehaviorObject(this);
		gameInator.releaseSpriteObject(this);
	} // end method

	public void setPoolIndex(int index)
	{
		mPoolIndex = index;
	} // end method

	public int getPoolIndex()
	{
		return mPoolIndex;
	} // end method

	public final boolean isInitialized()
	{
		return mInitialized;
	}

	public final void setInitialized(boolean flag)
	{
		mInitialized = flag;
	}

	public final void setData(float[] data)
	{
		mData = data;
	}

	public void setSpritePosition(float posX, float posY, float posZ)
	{
		spritePos[0] = posX;
		spritePos[1] = posY;
		spritePos[2] = posZ;
		// Only this overload sets w to 1. The array overload leaves w as it is.
		spritePos[3] = 1;
	}

	public void setSpritePosition(float[] values, int offset)
	{
		spritePos[0] = values[offset++];
		spritePos[1] = values[offset++];
		spritePos[2] = values[offset++];
	}

	public void setSpriteRotation(float[] values, int offset)
	{
		spriteRotation[0] = values[offset++];
		spriteRotation[1] = values[offset++];
		spriteRotation[2] = values[offset++];
	}

	public void setSpriteScale(float scaleX, float scaleY, float scaleZ)
	{
		spriteScale[0] = scaleX;
		spriteScale[1] = scaleY;
		spriteScale[2] = scaleZ;
		spriteScale[3] = 0;
	} // end method

	public void setSpriteScaleOffset(float scaleX, float scaleY, float scaleZ)
	{
		spriteScaleOffset[0] = scaleX;
		spriteScaleOffset[1] = scaleY;
		spriteScaleOffset[2] = scaleZ;
		spriteScaleOffset[3] = 0;
	} // end method

	public void setSpriteOffsetPos(float posX, float posY, float posZ)
	{
		spritePosOffset[0] = posX;
		spritePosOffset[1] = posY;
		spritePosOffset[2] = posZ;
		spritePosOffset[3] = 0;
	} // end method

	public void setSpriteOffsetPos(float[] values, int offset)
	{
		spritePosOffset[0] = values[offset++];
		spritePosOffset[1] = values[offset++];
		spritePosOffset[2] = values[offset++];
	} // end method

	public void setSpriteRotation(float rotX, float rotY, float rotZ)
	{
		spriteRotation[0] = rotX;
		spriteRotation[1] = rotY;
		spriteRotation[2] = rotZ;
		spriteRotation[3] = 0;
	} // end method

	public void setSpriteRotateOffset(float rotX, float rotY, float rotZ)
	{
		spriteRotateOffset[0] = rotX;
		spriteRotateOffset[1] = rotY;
		spriteRotateOffset[2] = rotZ;
		spriteRotateOffset[3] = 0;
	} // end method

	public void destroy()
	{
		super.destroy();
		// Clearing the shared statics makes the next initBehavior recompute them for every sprite.
		mScreenBounds = null;
		mScreenSize = null;
	} // end method

	public void setUserVariable(String id)
	{
		mUserVariable = id;
	} // end method

	public void setRemoveEvent(String removeAfter)
	{
		mRemove = removeAfter;
	} // end method

	public String getUserVariable()
	{
		return mUserVariable;
	} // end method

	public float[] getData()
	{
		return mData;
	} // end method

	public float[] getTypeData()
	{
		return mTypeData;
	} // end method

	public void setTypeData(float[] typeData)
	{
		// Stores the caller's array itself, so later changes to it are seen by the sprite.
		mTypeData = typeData;
	} // end method

	public void setMovement(float[] data, int offset)
	{
		// Values are units per second, as addMovement uses them.
		mMovement[0] = data[offset++];
		mMovement[1] = data[offset++];
		mMovement[2] = data[offset++];
	}

	public void setMovement(float x, float y, float z)
	{
		mMovement[0] = x;
		mMovement[1] = y;
		mMovement[2] = z;
	}

}
