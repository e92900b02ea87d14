/*
 * Animates a score display so that added points count up over time instead of jumping. addScore
 * only fills a queue. Each frame, updateQueue drains the queue into a pending amount at
 * mQueueSpeed points per second, and updateScore moves pending points into the shown number at
 * mAddSpeed. Every digit whose value rises gets a short pulse on its scale offset. initBehavior
 * can replace the five rates from type data and links to player "1" when the user variable is
 * PLAYER1; releaseObject removes that link.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class Score extends Number
{
	public static final String	PLAYER_ONE_SCORE		= "PLAYER1";
	public static final int		ADD_SCALER_INDEX		= 2;
	public static final int		SUB_SCALER_INDEX		= 3;
	public static final int		ADD_SPEED_INDEX			= 1;
	public static final int		QUEUE_SPEED_INDEX		= 0;
	public static final int		MAX_SCALER_INDEX		= 4;
	protected int				mAdd;
	protected int				mAddQueue;
	protected float				mQueueSpeed;
	protected float				mAddSpeed;
	protected float				mAddScaler;
	protected float				mSubScaler;
	protected float				mMaxScaler;
	protected float				mQueueRemainder;
	protected float				mAddRemainder;
	/**
	 * Each per-digit array holds 8 entries, so mNumber may have at most 8 digits or the arraycopy
	 * in updateScore throws.
	 */
	protected float[] 			mScaler;
	protected float[]			mScalerAdd;
	protected int[]				mPreviousDigits;
	protected float[]			mScaleOffset;
	protected Player			mPlayerRef;

	public Score()
	{
		mQueueSpeed = 100000;
		mAddSpeed = 350;
		mAddScaler = 20;
		mSubScaler = 5;
		mMaxScaler = 1;
		mScaler = new float[8];
		mScalerAdd = new float[8];
		mPreviousDigits = new int[8];
		mScaleOffset = new float[2];
		mType = GameInatorObjID.SCORE_OBJECT_ID;
	}

	public void initBehavior(GameInator gameInator)
	{
		if (mUserVariable != null && mUserVariable.equals(PLAYER_ONE_SCORE))
		{
			Player player = gameInator.getLevelManager().getPlayer("1");
			if (player != null)
			{
				player.setScoreObject(this);
				mPlayerRef = player;
			}
		}
		// Type data replaces the constructor defaults and needs at least five entries (indexes 0
		// to 4).
		float[] data = getTypeData();
		if (data != null)
		{
			mQueueSpeed = data[QUEUE_SPEED_INDEX];
			mAddSpeed = data[ADD_SPEED_INDEX];
			mAddScaler = data[ADD_SCALER_INDEX];
			mSubScaler = data[SUB_SCALER_INDEX];
			mMaxScaler = data[MAX_SCALER_INDEX];
		}
		super.initBehavior(gameInator);
	}

	public void addScore(int score)
	{
		mAddQueue += score;
	}

	public void doBehavior(GameInator gameInator, float deltaTime)
	{
		// The queue is drained first so that points moved this frame can already be counted into
		// the number in the same frame.
		updateQueue(deltaTime);
		updateScore(deltaTime);
		super.doBehavior(gameInator, deltaTime);
	}

	protected void updateQueue(float deltaTime)
	{
		// Example: speed 30 with deltaTime 0.016 gives 0.48, then 0.96, then 1.44, and only that
		// third frame moves 1 point. The remainder carries the fraction. The clamp stops
		// overshoot, and a negative queue such as -5 moves all at once.
		float add = mQueueSpeed * deltaTime + mQueueRemainder;
		if (add > mAddQueue)
		{
			add = mAddQueue;
		}
		// move whole points from the queue to the pending add, keep the fraction
		int value = (int) add;
		mAdd += value;
		mQueueRemainder = add - value;
		mAddQueue -= value;
	}

	protected void updateScore(float deltaTime)
	{
		
		int digits = mNumber.length;
		
		// The digits are saved before setNumber so the loop below can tell which digits went up.
		System.arraycopy(mNumber, 0, mPreviousDigits, 0, digits);

		float add = mAddSpeed * deltaTime + mAddRemainder;
		if (add > mAdd)
		{
			add = mAdd;
		}
		int value = (int) add;

		int score = getNumber() + value;
		mAddRemainder = add - value;
		mAdd -= value;
		setNumber(score);

		for (int i = 0; i < digits; i++)
		{
			// Only an increase starts a pulse, so a digit that wraps from 9 to 0 does not pulse.
			if (mPreviousDigits[i] < mNumber[i])
			{
				mScalerAdd[i] = 1;
			} // end if
			if (mScalerAdd[i] > 0)
			{
				// Growth is proportional to the growth still left. For example, 20 * 0.016 * 1 =
				// 0.32 on the first frame, clamped so it never uses more than is left.
				add = mAddScaler * deltaTime * mScalerAdd[i];
				if (add > mScalerAdd[i])
				{
					add = mScalerAdd[i];
				}
				mScalerAdd[i] -= add;
				mScaler[i] += add;
				if (mScaler[i] > mMaxScaler)
				{
					mScaler[i] = mMaxScaler;
				}
			} // end if
			mNumbers[i].spriteScaleOffset[1] = mScaler[i];

			if (mScaler[i] > 0)
			{
				// sub size if needed
				add = mScaler[i] * deltaTime * mScaler[i];
				if (add < (mSubScaler * deltaTime))
				{
					add = mSubScaler * deltaTime;
				}
				if (add > mScaler[i])
				{
					add = mScaler[i];
				}
				mScaler[i] -= add;
			}

		} // end for
	}

	public void setAddSpeed(int speed)
	{
		// Zero is allowed and stops pending points from reaching the shown number.
		if (speed < 0)
		{
			throw new IllegalArgumentException("Invalid addspeed: " + speed);
		}
		mAddSpeed = speed;
	}

	public static float toPercentile(float score, float totalValue, float multiplier)
	{
		// Example: score 30, total 60, multiplier 100 gives 50. A total of 0 yields Infinity or
		// NaN by float division.
		if (multiplier > 0)
		{
			return (score / totalValue) * multiplier;
		}
		else
		{
			return score;
		}
	}

	public static float toPoints(float percentageScore, float totalValue, float multiplier)
	{
		// This is the inverse of toPercentile: 50 / 100 * 60 = 30.
		if (multiplier > 0)
		{
			return (percentageScore / multiplier) * totalValue;
		}
		else
		{
			return percentageScore;
		}
	}

	public void releaseObject()
	{
		super.releaseObject();
		// The player link is dropped so the player does not keep pointing at a released object.
		if(mPlayerRef != null)
		{
			mPlayerRef.setScoreObject(null);
			mPlayerRef = null;
		}
	}

}
