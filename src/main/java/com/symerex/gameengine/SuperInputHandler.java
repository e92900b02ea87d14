/*
 * Keeps touch state for four pointers, each in a TouchInputData holding positions, times and a
 * 20-slot ring buffer of movement deltas. The getters read these per-pointer fields, with pointer
 * used as an array index from 0 to 3. getTouchDelta drains the newest deltas from a buffer, and
 * clearTouchInput resets the count and positions.
 */
package com.symerex.gameengine;

import com.symerex.gameengine.input.InputHandler;
import com.symerex.gameengine.input.TouchDelta;

public class SuperInputHandler extends InputHandler {
	public class TouchInputData {
		protected static final int DELTA_HISTORY = 20;
		
		protected long mPreviousTime;
		protected long mTouchDownTime;
		protected long mTouchTime;
		protected TouchDelta[] mDelta = new TouchDelta[DELTA_HISTORY];
		/**
		 * Slot where the next delta goes; together with mDeltaCount it marks the newest entries in
		 * the ring.
		 */
		protected int mDeltaIndex = 0;
		protected int mDeltaCount = 0;		
		protected float[] mPreviousNormalized = new float[2];
		protected float[] mNormalized = new float[2];
		protected float[] mPosition = new float[2];
		protected float[] mTouchDown = new float[2];
		protected float[] mTouchDownNormalized = new float[2];	
		
		public TouchInputData() {
			for( int i=0; i<mDelta.length; i++) {
				mDelta[i] = new TouchDelta();
			}
		}
	}
	
	protected TouchInputData[] touchData = new TouchInputData[4];
	
	protected int mTouchCount = 0;
	protected int mMoveCount = 0;
	
	public SuperInputHandler() {
		for(int i=0; i< 4; i++) {
			touchData[i] = new TouchInputData();
		}
	}
	
	@Override
	public int getTouchCount() {
		return mTouchCount;
	}

	@Override
	public float[] getTouchNormalized(int pointer) {
		// Returns a new array, while getTouchPosition and getTouchDownPosition hand out the live
		// internal arrays.
		return new float[] {touchData[pointer].mNormalized[0], touchData[pointer].mNormalized[1]};
	}

	@Override
	public long getTouchDownTime(int pointer) {
		return touchData[pointer].mTouchDownTime;
	}

	@Override
	public long getTouchTime(int pointer) {
		return touchData[pointer].mTouchTime;
	}

	@Override
	public float[] getTouchDownNormalized(int pointer) {
		return new float[] {touchData[pointer].mTouchDownNormalized[0], touchData[pointer].mTouchDownNormalized[1]};
	}

	@Override
	public int moveCount(int pointer) {
		return mMoveCount;
	}

	/**
	 * Copies references to the newest min(maxCount, 20, stored) deltas into touchDelta from
	 * startIndex onward, oldest first, and removes them. Example: index 3, count 20, maxCount 5
	 * gives start 18, copies slots 18, 19, 0, 1, 2, and then leaves count 15 and index 18.
	 */
	@Override
	public int getTouchDelta(int pointer, TouchDelta[] touchDelta,
			int startIndex, int maxCount) {
		int count = 0;
		
		if( touchData[pointer].mDeltaCount==0) {
			return count;			
		}
			
		if( maxCount>TouchInputData.DELTA_HISTORY) {
			maxCount = TouchInputData.DELTA_HISTORY;
		}
		
		if( maxCount>touchData[pointer].mDeltaCount) {
			maxCount = touchData[pointer].mDeltaCount;
		}
		
		int index = touchData[pointer].mDeltaIndex-maxCount;
		
		if( index<0 ) {
			if( touchData[pointer].mDeltaCount>=TouchInputData.DELTA_HISTORY ) {
				index += TouchInputData.DELTA_HISTORY;
			}else {
				index = 0; 
			}
		}
		
		for( count=0; count<maxCount; count++) {
			touchDelta[startIndex++]= touchData[pointer].mDelta[index++];
			if( index==touchData[pointer].mDelta.length) {
				index = 0;
			}
		}
		
		touchData[pointer].mDeltaCount-=maxCount;
		touchData[pointer].mDeltaIndex-=maxCount;
		
		if( touchData[pointer].mDeltaIndex<0 ) {
			touchData[pointer].mDeltaIndex += TouchInputData.DELTA_HISTORY;
		}
		
		return count;
	}

	@Override
	public float[] getTouchPosition(int pointer) {
		return touchData[pointer].mPosition;
	}

	@Override
	public float[] getTouchDownPosition(int pointer) {
		return touchData[pointer].mTouchDown;
	}

	@Override
	public void clearTouchInput() {
		mTouchCount = 0;
		for(int i=0;i<4;i++) {
			touchData[i].mPosition[0] = -1000.0f;
			touchData[i].mPosition[1] = -1000.0f;
		}
	}
}
