package com.symerex.rocketmania.objects;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.SpriteObject;

/**
 * TimeGage imitates the gauge style time figure for gameplay.
 * 
 * 
 */
public class TimeGage extends SpriteObject {

	/** Parameter for accessing time data. Returns float-array with time data. */
	public final static String PARAMETER_TIME = "time";
	
	/** Parameter for accessing time color data. Returns float-array with 11 rgba colors. */
	public final static String PARAMETER_TIME_COLOR = "timecolor";
	
	/**
	 * Indices into the time parameter array: time left and the penalty per decreasePenalty call.
	 */
	public final static int TIME_LEVEL_INDEX = 0;
	public final static int TIME_PENALTY_INDEX = 1;
	
	/**
	 * Indices into mData: object ids of the clock arm and clock, and the arm rotation at no time
	 * and at full time.
	 */
	public final static int CLOCK_ARM_INDEX = 0;
	public final static int CLOCK_INDEX = 1;
	public final static int CLOCK_START_INDEX = 2;
	public final static int CLOCK_END_INDEX = 3;
	
	protected float[] mTimeRef;
	protected float mMaxTime;
	protected SpriteObject mClockArm;
	protected SpriteObject mClock;
	protected float[][] mGageColors;
	protected final static int TIME_COLOR_LEVELS = 11;
	protected final static int TIME_COLOR_COMPONENTS = 4;
	
	public TimeGage() {
		super();
		mType = RocketManiaObjID.TIMEGAGE_OBJ_ID;
		mRenderPrio = 0;
	}
	
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);	
		if (mUserVariable == null) {
			throw new IllegalArgumentException("Must connect to variable to track.");
		}
		// mUserVariable names the tracked float parameter; its value at init becomes the maximum
		// used by reset, addTime and the normalised level.
		mTimeRef = gameInator.getLevelManager().getFloatParameter(mUserVariable);
		mMaxTime = mTimeRef[TIME_LEVEL_INDEX];
		// load specifications
		float[] colors = gameInator.getLevelManager().getFloatParameter(PARAMETER_TIME_COLOR);
		// the color array has 11 colors where 0 = no time and 10 max time
		mGageColors = new float[TIME_COLOR_LEVELS][TIME_COLOR_COMPONENTS];
		for (int i = 0; i < TIME_COLOR_LEVELS; i++) {
			mGageColors[i] = new float[TIME_COLOR_COMPONENTS];
			for (int j = 0; j < TIME_COLOR_COMPONENTS; j++) {
				mGageColors[i][j] = colors[i * TIME_COLOR_COMPONENTS + j];
			}
		}
		// With -1 the clock objects are never looked up, so mClock and mClockArm stay null.
		if (mTimeRef[TIME_LEVEL_INDEX] == -1) {
			// creation level, no time indication
			renderFlag = false;
		} else if (mData != null) {
			mClockArm = gameInator.getBehaviorController().getObject((int) mData[CLOCK_ARM_INDEX]);
			mClockArm.mRenderPrio = mRenderPrio;
			mClock = gameInator.getBehaviorController().getObject((int) mData[CLOCK_INDEX]);
			setClockPosition();
			mClock.mRenderPrio = mRenderPrio;
		}
	}
	
	public void reset() {
		mTimeRef[TIME_LEVEL_INDEX] = mMaxTime;
	}
	
	protected void setClockPosition() {
		if (mClock != null) {
			mClock.spritePos[0] = this.position[0];
			mClock.spritePos[1] = this.position[1];
			mClockArm.spritePos[0] = this.position[0];
			mClockArm.spritePos[1] = this.position[1];
		}
	}
	
	public float getTimeLeft() {
		return mTimeRef[TIME_LEVEL_INDEX];
	}
	
	public float getTimeLevelNormalized() {
		return (mTimeRef[TIME_LEVEL_INDEX] / mMaxTime);
	}
	
	public void doBehavior(GameInator gameInator, float elapsedTime) {
		super.doBehavior(gameInator, elapsedTime);
		setClockPosition();
		// color levels
		float level = (mTimeRef[TIME_LEVEL_INDEX] / mMaxTime);
		// Each tenth of the time selects a colour; e.g. level 0.37 gives colour 3 and a blend of
		// 70% colour 4 with 30% colour 3.
		int color = (int) (level * 10.0f);
		if (mGageColors != null) {
			if (color >= mGageColors.length) {
				color = mGageColors.length - 1;
			}
			if (color < mGageColors.length - 1) {
				// lerp between color changes.
				float colorLevel = (level * 10.0f) - color;
				// Only RGB is blended here; alpha changes only when the last colour is set at full
				// time.
				for (int i = 0; i < 3; i++) {
					this.material.diffuse[i] = mGageColors[color + 1][i] * colorLevel + mGageColors[color][i] * (1.0f - colorLevel);
				}
				
			} else {
				// set max color
				material.setDiffuseRGBA(mGageColors[color], 0);
			}
		}
		if (renderFlag) {
			gameInator.renderObject(this, mRenderPrio);
			// The arm turns linearly from the start rotation at no time to the end rotation at
			// full time. Without clock data there is no arm.
			if (mClockArm != null) {
				mClockArm.spriteRotation[2] = ((1.0f - level) * mData[CLOCK_START_INDEX] + level * mData[CLOCK_END_INDEX]);
			}
		}
	}
	
	/**
	 * Freeze the color of the time gage
	 */
	public void freezeColor() {
		// With the colours gone, doBehavior skips the colour step and the material keeps its last
		// colour.
		mGageColors = null;
	}

	/**
	 * Decreases the available time with the amount of time the object is active and returns the amount of time used.
	 * 
	 * @return elapsedTime	Time used, min 0.0.
	 */
	public float decreaseTime(float elapsedTime) {
		mTimeRef[TIME_LEVEL_INDEX] -= elapsedTime;
		// Negated so NaN is clamped too; e.g. 0.3 left and 0.5 elapsed returns 0.3 and leaves 0.
		if (!(mTimeRef[TIME_LEVEL_INDEX] >= 0.0f)) {
			// level expired, return only used time
			elapsedTime += mTimeRef[TIME_LEVEL_INDEX];
			mTimeRef[TIME_LEVEL_INDEX] = 0.0f;
		}
		return elapsedTime;
	} 
	
	/**
	 * Decreases the current time with the penalty and returns the current time left.
	 * Multiple penalties are supported.
	 * 
	 * @return float	Current time left.
	 */
	public float decreasePenalty() {
		// Can be called repeatedly; time never drops below 0.
		mTimeRef[TIME_LEVEL_INDEX] -= mTimeRef[TIME_PENALTY_INDEX];
		if (mTimeRef[TIME_LEVEL_INDEX] < 0.0f) {
			mTimeRef[TIME_LEVEL_INDEX] = 0.0f;
		}
		return mTimeRef[TIME_LEVEL_INDEX];
	} 
	
	/**
	 * Adds current time with the input amount of time.
	 * 
	 * @param time	Time to add.
	 */
	public void addTime(float time) {
		mTimeRef[TIME_LEVEL_INDEX] += time;	
		// Time is capped at the value read in initBehavior.
		if (mTimeRef[TIME_LEVEL_INDEX] > mMaxTime) {
			mTimeRef[TIME_LEVEL_INDEX] = mMaxTime;
		}
	}
}
