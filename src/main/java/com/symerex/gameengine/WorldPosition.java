/*
 * Holds a position, world bounds, a copy of scroll data and a start point. checkWorldLimit clamps
 * a position in place against the bounds, where -1 means no bound on that side.
 */
package com.symerex.gameengine;

public class WorldPosition {
	/**
	 * This index set and the limit indices below share the values 0 to 3, so each set only has
	 * meaning for its own array.
	 */
	public static final int RADIUS_INDEX = 0;
	public static final int ACCELERATE_INDEX = 1;
	public static final int DEACCELERATE_INDEX = 2;
	public static final int LENGTH_POWER_INDEX = 3;
	public static final int SPEED_POWER_INDEX = 4;	
	public static final int X_MIN_INDEX = 0;
	public static final int Y_MIN_INDEX = 1;
	public static final int X_MAX_INDEX = 2;
	public static final int Y_MAX_INDEX = 3;
	public static final int SCROLL_CENTER_X = 5;	
	public static final int SCROLL_CENTER_Y = 6;
	public static final int SCROLL_DATACOUNT = 7;
	public static final int WORLD_COORDINATE_COUNT = 3;
	
	public static final int XPOS_INDEX = 0;
	public static final int YPOS_INDEX = 1;
	public static final int ZPOS_INDEX = 2;
	
	protected float[] mCoordinates;
	protected float[] mWorldLimit;
	protected float[] mScrollCoordinates = new float[SCROLL_DATACOUNT];
	protected float[] mWorldStart = new float[WORLD_COORDINATE_COUNT];
	
	public float[] getCoordinates() {
		return mCoordinates;
	}

	public void setCoordinates(float[] coordinates) {
		this.mCoordinates = coordinates;
	}

	/**
	 * The array is stored, not copied, so later changes by the caller move the bounds.
	 */
	public void setWorldLimit(float[] worldLimit) {
		this.mWorldLimit = worldLimit;
	}

	public float[] getWorldLimit() {
		return mWorldLimit;
	}
	
	public void setWorldStart(float x, float y, float z) {
		mWorldStart[0] = x;
		mWorldStart[1] = y;
		mWorldStart[2] = z;
	}
	
	/**
	 * After this, checkWorldLimit does nothing; the scroll data and start point are kept.
	 */
	public void clear() {
		mWorldLimit = null;
		mCoordinates = null;
	}
	
	/**
	 * For example, limits {0, -1, 100, -1} and position {120, 5} give x = 100 and leave y
	 * unchanged. A bound of exactly -1 cannot be used.
	 */
	public void checkWorldLimit(float[] position, float[] normal) {
		if( mWorldLimit==null ) return;
		
		if( mWorldLimit[0]!=-1 && position[0]<mWorldLimit[0]) {
			position[0] = mWorldLimit[0];
		}else if( mWorldLimit[2]!=-1 && (position[0]>mWorldLimit[2])) {
			position[0] = mWorldLimit[2];
		}

		if( mWorldLimit[1]!=-1 && position[1]<mWorldLimit[1]) {
			position[1] = mWorldLimit[1];
		}else if( mWorldLimit[3]!=-1 && (position[1]>mWorldLimit[3])) {
			position[1] = mWorldLimit[3];
		}
	}

	/**
	 * Copies seven floats, so scrollPosition must have at least seven entries, or arraycopy
	 * throws.
	 */
	public void setScrollLimits(float[] scrollPosition, int deltaHopsize) {
		System.arraycopy(scrollPosition,0,mScrollCoordinates, 0, mScrollCoordinates.length);	
	}
	
	public float[] getScrollLimits() {
		return mScrollCoordinates;
	}
}
