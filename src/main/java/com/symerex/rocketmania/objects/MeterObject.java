/*
 * Draws a vertical meter whose fill follows a float parameter from the level manager, with the
 * current value at index 0 and the maximum at index 1. The parameter is looked up on the first
 * doBehavior, and the fill is recomputed only when either value changes. A negative maximum skips
 * the rest of the frame. An optional overlay object copies the meter's position, rotation and
 * scale each frame.
 */
package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.objects.SpriteObject;

public class MeterObject 
extends SpriteObject
{
	public static final int Y_START1_INDEX = 3;
	public static final int Y_START2_INDEX = 7;

	public static final int COUNTER_VALUE_INDEX = 0;	// The current meter value.
	public static final int MAX_VALUE_INDEX = 1;		// The maximum value, below 0 hides the meter.
	public static final int OVERLAY_OBJECT_INDEX = 0;	// The BO used as an overlay.
	
	protected SpriteObject mOverlayObject;
	protected float[] mTrackValue;
	protected int mHeight;
	protected float mPrevCounter;
	protected float mPrevMax;
	protected float mYscale;
	
	protected float[] mTexCoords;
	
	public MeterObject()
	{
		super();
		// Four u,v pairs; indices 3 and 7 are the v values that setMeter moves to crop the texture
		// to the fill.
		mTexCoords = new float[]{ 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f };
		mRenderPrio = 0;
	}
	
	
	@Override
	public void initBehavior(GameInator gameInator)
	{
		super.initBehavior(gameInator);
		
		if(mUserVariable == null)
			throw new IllegalArgumentException("Must connect to variable to track.");
		
		// Full-fill height in pixels, scaled by the fill fraction in setMeter.
		mHeight = material.texture[0].getHeight();
		
		if(mData != null)
		{
			mOverlayObject = gameInator.getBehaviorController().getObject((int)mData[OVERLAY_OBJECT_INDEX]);
			mOverlayObject.mRenderPrio = mRenderPrio;
		}
		
		addTransform();
	}
	
	@Override
	public void doBehavior(GameInator gameInator, float timeSpan) 
	{
		if(mTrackValue == null)
		{
			LevelManager lm = gameInator.getLevelManager();
			mTrackValue = lm.getFloatParameter(mUserVariable);
			mPrevCounter = mTrackValue[COUNTER_VALUE_INDEX];
			setMeter(mPrevCounter);
		}
		
		// Returning here also skips super.doBehavior and the overlay update.
		if(mTrackValue[MAX_VALUE_INDEX] < 0)
		{
			// Do not render
			return;
		}
		
		// A new maximum changes the fill as much as a new count does.
		if(mTrackValue[COUNTER_VALUE_INDEX] != mPrevCounter || mTrackValue[MAX_VALUE_INDEX] != mPrevMax)
		{
			mPrevCounter = mTrackValue[COUNTER_VALUE_INDEX];
			setMeter(mPrevCounter);
		}
		
		super.doBehavior(gameInator, timeSpan);
		
		if(mOverlayObject != null)
		{
			mOverlayObject.setSpritePosition(position[0], position[1], position[2]);
			mOverlayObject.setSpriteRotation(rotation[0], rotation[1], rotation[2]);
			mOverlayObject.setSpriteScale(scale[0], scale[1], scale[2]);
		}
		
	}
	
	@Override
	public void addPosition()
	{
		addPositionInt();			
	}
	
	private void setMeter(float currentValue)
	{
        mPrevMax = mTrackValue[MAX_VALUE_INDEX];
        // Fill fraction: a value of 30 with a maximum of 120 gives 0.25, so both cropped v values
        // become 0.75 and the height becomes a quarter of mHeight.
        mYscale = ((currentValue)/mPrevMax);
        mTexCoords[Y_START1_INDEX] = 1.0f-mYscale;
        mTexCoords[Y_START2_INDEX] = 1.0f-mYscale;
        setTextureCoordinates(mTexCoords,0);
		setHeight(mHeight*mYscale,64);
	}
	
}
