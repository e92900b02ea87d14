/*
 * Plays up to ten animations in sequence on one sprite; each is fetched by ID from the
 * LevelManager the first time its slot is reached. animate advances the current one and steps on
 * when it reports finished. nextAnimation wraps back to the first and counts loops, then hands
 * every cached animation back to the LevelManager once the loop count is met. setup must run
 * before animate.
 */
package com.symerex.gameengine.animation;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.animation.Animation3D;

public class LinkedAnimation extends Animation3D
{
	public static final int MAX_LINKED_ANIMATIONS = 10;
	public static final int LOOP_USE_SOURCE = 0;

	protected int mAnimationCount;
	protected int[] mAnimationLoopCount = new int[MAX_LINKED_ANIMATIONS];
	protected int[] mAnimationIDS = new int[MAX_LINKED_ANIMATIONS];
	protected Animation3D[] mAnimations = new Animation3D[MAX_LINKED_ANIMATIONS];
	protected int mCurrentIndex = 0;
	protected LevelManager mLevelManager;
	protected SpriteObject mTarget;
	
	public LinkedAnimation()
	{
		mType = GameInatorAnimationID.LINKED_ID;
	}
	
	/**
	 * animationCount must not exceed MAX_LINKED_ANIMATIONS or either input array's length, or
	 * arraycopy throws.
	 */
	public void setup(int loopCount, int animationCount, int[] animations, int[] loopCounts, SpriteObject target, LevelManager levelManager)
	{
		mLoopCount = loopCount;
		mAnimationCount = animationCount;
		mLevelManager = levelManager;
		mTarget = target;
		
		create(1, 1);
		
		System.arraycopy(animations, 0, mAnimationIDS, 0, animationCount);
		System.arraycopy(loopCounts, 0, mAnimationLoopCount, 0, animationCount);
	}
	
	@Override
	public boolean animate(float timeDelta)
	{
		if (!isFinished())
		{
			if (mAnimations[mCurrentIndex] == null)
			{
				getCurrentAnimation();
			}
			
			// Finished is only checked on a tick where the sub-animation returns true.
			if (mAnimations[mCurrentIndex].animate(timeDelta))
			{
				if (mAnimations[mCurrentIndex].isFinished())
				{
					nextAnimation();
				}
			}
		}
		
		return false;
	}

	private void getCurrentAnimation()
	{
		try
		{
			mAnimations[mCurrentIndex] = mLevelManager.getAnimation(mAnimationIDS[mCurrentIndex], mTarget);
			
			// LOOP_USE_SOURCE (0) keeps the fetched animation's own loop count.
			if (mAnimationLoopCount[mCurrentIndex] != LOOP_USE_SOURCE)
			{
				mAnimations[mCurrentIndex].setLoopCount(mAnimationLoopCount[mCurrentIndex]);
			}
		}
		catch (OpenGLENException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Steps to the next linked animation.
	 * 
	 * @return true if the end of the linked animations was reached.
	 */
	protected boolean nextAnimation()
	{
		boolean result = false;
		mCurrentIndex++;

		if (mCurrentIndex >= mAnimationCount)
		{
			result = true;
			
			// With mLoopCount 2 and three animations, the first pass ends with mCurrentLoop 1 and
			// restarts; the second reaches 2 and finishes; -1 never finishes.
			if (mLoopCount != -1)
			{
				mCurrentLoop++;
				
				if (mCurrentLoop == mLoopCount)
				{
					mFinishedFlags[0] = true;
					releaseAnimations();
					
					return result;
				}
			}
			
			mCurrentIndex = 0;
			
			// The cached animations are reset and reused rather than fetched again.
			for (int i = 0; i < mAnimationCount; i++)
			{
				mAnimations[i].resetAnimation();
			}
		}
		
		return result;
	}

	protected void releaseAnimations()
	{
		// All ten slots are scanned, not just mAnimationCount, so every filled slot is returned.
		for (int i = 0; i < MAX_LINKED_ANIMATIONS; i++)
		{
			if (mAnimations[i] != null)
			{
				mLevelManager.releaseAnimation(mAnimations[i]);
				mAnimations[i] = null;
			}
		}
	}
	
	@Override
	public void releaseObject()
	{
		super.releaseObject();
		
		mAnimationCount = 0;
		mCurrentIndex = 0;
		
		releaseAnimations();
	}	
}
