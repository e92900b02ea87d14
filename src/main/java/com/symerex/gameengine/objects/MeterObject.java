/*
 * A bar that grows and shrinks with a tracked level parameter. At init it reads the float array
 * named by its user variable, takes the larger of slots 0 and 1 as the full value and sizes
 * itself. Each frame it resizes only when slot 0 has changed, then copies its transform onto an
 * optional overlay object. The size comes from cropping the texture and scaling the height by the
 * value over the maximum.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class MeterObject extends SpriteObject {
	public static final int START_VALUE_INDEX = 0;
	public static final int END_VALUE_INDEX = 1;
	public static final int OVERLAY_OBJECT_INDEX = 0;
	public static final int Y_START1_INDEX = 3;
	public static final int Y_START2_INDEX = 7;
	
	protected SpriteObject mOverlayObject;
	protected boolean mFlipNegative = true;
	protected float[] mTrackValue;
	protected float mMaxValue;
	protected float mPrevCounter;
	
	protected float mHeight;
	protected float mYscale;
	protected float[] mTexCoords = new float[] { 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
	
	public MeterObject() {
		mType = GameInatorObjID.METER_OBJECT_ID;
	}
	
	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		// The same priority is later copied to the overlay, so both draw in the foreground layer.
		mRenderPrio = GameInator.FOREGROUND;
		super.initBehavior(gameInator);
		if (mUserVariable == null) {
			throw new IllegalArgumentException("Must connect to variable to track.");
		}
		mHeight = height;
		if (mData != null) {
			// Data slot 0 names an overlay object id. A value of 0 or less means there is no
			// overlay.
			if (mData[OVERLAY_OBJECT_INDEX] > 0) {
				mOverlayObject = gameInator.getBehaviorController().getObject((int)mData[OVERLAY_OBJECT_INDEX]);
				if (mOverlayObject != null) {
					mOverlayObject.mRenderPrio = mRenderPrio;
				}
			}

		}
		addTransform();
		mTrackValue = gameInator.getLevelManager().getFloatParameter(mUserVariable);
		if (mTrackValue[START_VALUE_INDEX] > mTrackValue[END_VALUE_INDEX]) {
			mMaxValue = mTrackValue[START_VALUE_INDEX];
		} else {
			mMaxValue = mTrackValue[END_VALUE_INDEX];
		}
		// mPrevCounter starts at 0, so the first init sizes the meter for 0 until a frame sees a
		// different value in slot 0.
		setMeter(mPrevCounter);
	}


	/* (non-Javadoc)
	 * @see com.symerex.openglen.objects.MovableObject#addPosition()
	 */
	@Override
	public void addPosition() {
		addPositionInt();
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		// A negative slot 1 freezes the meter: nothing else runs that frame, including the
		// superclass behavior and the overlay update.
		if (mTrackValue[END_VALUE_INDEX] < 0) {
			return;
		}
		if (mTrackValue[START_VALUE_INDEX] != mPrevCounter) {
			mPrevCounter = mTrackValue[START_VALUE_INDEX];
			setMeter(mPrevCounter);
		}
		super.doBehavior(gameInator, frameTime);
		if (mOverlayObject != null) {
			mOverlayObject.setSpritePosition(position[0], position[1], position[2]);
			mOverlayObject.setSpriteRotation(rotation[0], rotation[1], rotation[2]);
			mOverlayObject.setSpriteScale(scale[0], scale[1], scale[2]);
		}
	}
	
	private void setMeter(float value) {
		// For example, value 30 with maximum 120 gives 0.25. Indices 3 and 7 become 0.75, so a
		// quarter of the texture's height is shown, and the height becomes a quarter of the
		// initial height.
		mYscale = value/mMaxValue;
		float ys = Math.abs(mYscale);
		mTexCoords[Y_START1_INDEX] = 1.0f - ys;
		mTexCoords[Y_START2_INDEX] = 1.0f - ys;
		this.setTextureCoordinates(mTexCoords, 0);
		// With mFlipNegative true, the default, a negative value keeps a negative height.
		// Otherwise the height is made positive. The texture crop uses the absolute value either
		// way.
		if (!mFlipNegative) {
			if (mYscale < 0.0f) {
				mYscale  = - mYscale;
			}
		}
		setHeight(mHeight * mYscale, 64);
	}
}
