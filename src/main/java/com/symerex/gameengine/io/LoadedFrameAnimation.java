/*
 * Reads a frame animation: a frame count, a grid of columns and rows, and a flags word. It rejects
 * a count, column number or row number below one with IllegalArgumentException.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.util.StringTokenizer;

public class LoadedFrameAnimation extends LoadedAnimation {

	public static final int FRAME_TIME=0x1;

	protected int mFrameCount,mFlags,mColumns,mRows;
	protected float[] mFrameTimes;

	public LoadedFrameAnimation(LevelManager levelManager) {
		super(levelManager);
		mType=GameInatorAnimationID.FRAME_ID;
		mTarget=FRAME;
	}

	@Override
	protected void loadFromTokenizer(StringTokenizer st) {
		super.loadFromTokenizer(st);
		mFrameCount=Integer.parseInt(st.nextToken());
		if(mFrameCount<=0)
			throw new IllegalArgumentException("Invalid framecount: "+mFrameCount);
		mColumns=Integer.parseInt(st.nextToken());
		mRows=Integer.parseInt(st.nextToken());
		if(mColumns<=0||mRows<=0)
			throw new IllegalArgumentException("Invalid widht or height: "+mColumns+", "+mRows);
		mFlags=Integer.parseInt(st.nextToken());
		// Per-frame times are read only when the FRAME_TIME bit is set, one float per frame. For
		// example flags 1 with 3 frames reads 3 more floats, while flags 0 reads none and leaves
		// getFrameTimes returning null.
		if((mFlags&FRAME_TIME)!=0){
			mFrameTimes=new float[mFrameCount];
			LevelLoader.parseAsciiFloat(st,mFrameTimes,0,mFrameCount);
		}
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	public float[] getFrameTimes() {
		return mFrameTimes;
	}

	public int getColumns() {
		return mColumns;
	}

	public int getRows() {
		return mRows;
	}
}
