/*
 * Turns vertical drags into a value clamped between the type data minimum and maximum. The change
 * in normalized y between move events is scaled by the ratio entry. The first move after a release
 * only records an anchor. The slider listener fires only when the value actually changes.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class Slider extends TouchObject
{
	public static final int MIN_VALUE_INDEX = 0;
	public static final int MAX_VALUE_INDEX = 1;
	public static final int RATIO_INDEX = 2;
	public static final int START_VALUE_INDEX = 3;

	public interface SliderListener
	{
		void slider(GameInator gameInator, Slider slider);
	}

	protected float[] mPrevNormalizedTouch;
	protected float mCurrentValue;
	protected SliderListener mSliderListener;

	public void initBehavior(GameInator gameInator)
	{
		super.initBehavior(gameInator);
		// Type data must hold at least four entries. The value starts from entry 3.
		mCurrentValue = mTypeData[START_VALUE_INDEX];
	}

	public void touch(GameInator gameInator, int finger, int action)
	{
		if (mSelectedListener != null)
		{
			// The selected listener gets every action before the slider handles it.
			mSelectedListener.touch(gameInator, this, finger, action);
		}
		switch (action)
		{
		case TOUCH_UP:
		case TOUCH_CANCEL:
		case TOUCH_MOVE_OUTSIDE:
		case TOUCH_TAP:
			// Dropping the anchor makes the next drag start fresh instead of jumping by the gap
			// since the last touch.
			mPrevNormalizedTouch = null;
			break;
		case TOUCH_MOVE:
			if (mPrevNormalizedTouch == null)
			{
				mPrevNormalizedTouch = mInput.getTouchNormalized(finger);
				break;
			}
			float[] nor = mInput.getTouchNormalized(finger);
			// Example: y moves from 0.40 to 0.45 with a ratio of 200, which adds 10.
			float dist = (nor[1] - mPrevNormalizedTouch[1]) * mTypeData[RATIO_INDEX];
			mPrevNormalizedTouch = nor;
			float previous = mCurrentValue;
			mCurrentValue += dist;
			if (mCurrentValue < mTypeData[MIN_VALUE_INDEX])
			{
				mCurrentValue = mTypeData[MIN_VALUE_INDEX];
			} else if (mCurrentValue > mTypeData[MAX_VALUE_INDEX])
			{
				mCurrentValue = mTypeData[MAX_VALUE_INDEX];
			}
			if (mSliderListener != null)
			{
				// At a clamp limit the value stays the same, so no callback is made.
				if (previous != mCurrentValue)
				{
					mSliderListener.slider(gameInator, this);
				}
			}
			break;
		}
	}

	public float getValue()
	{
		return mCurrentValue;
	}

	public void setSliderListener(SliderListener listener)
	{
		mSliderListener = listener;
	}

}
