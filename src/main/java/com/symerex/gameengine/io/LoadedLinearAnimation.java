/*
 * Reads a linear animation whose start values, end values, start times and end times each hold one
 * float per animated component. After LoadedAnimation's shared fields, a component count sizes all
 * four arrays before they are filled. Flags are then parsed for that count, the target is resolved
 * through SceneDirector, and up to two optional single floats close the line.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class LoadedLinearAnimation extends LoadedAnimation {
	
	protected float[] mStartValues;
	protected float[] mEndValues;
	protected float[] mStartTime;
	protected float[] mEndTime;
	protected float[] mRandomEndTime;
	protected float[] mRandomStart;
	
	public LoadedLinearAnimation(LevelManager levelManager) {
		super(levelManager);
		mType=GameInatorAnimationID.LINEAR_ID;
	}

	@Override
	/** Parse animation from ASCII encoding
	 * Format:
	 * Target count C (int)
	 * Target index (int)
	 * Animation start values (float[C])
	 * Animation end values (float[C])
	 * Animation start times (float[C])
	 * Animation end times (float[C])
	 * Animation flags
	 * Animation target
	 * Optional:
	 * random end time (float)
	 * random start (float)
	 * */
	protected void loadFromTokenizer(StringTokenizer st) {
		super.loadFromTokenizer(st);
		// The count sets the length of all four arrays, so a count of 2 needs eight floats in this
		// block.
		int count=Integer.parseInt(st.nextToken());
		mTargetIndex=Integer.parseInt(st.nextToken());
		mStartValues=new float[count];
		mEndValues=new float[count];
		mStartTime=new float[count];
		mEndTime=new float[count];
		LevelLoader.parseAsciiFloat(st,mStartValues,0, count);
		LevelLoader.parseAsciiFloat(st,mEndValues,0, count);
		LevelLoader.parseAsciiFloat(st,mStartTime,0, count);
		LevelLoader.parseAsciiFloat(st,mEndTime,0, count);
		parseFlags(st,count);
		mTarget=SceneDirector.getVariable(st.nextToken());
		// The optional floats are taken in order, so a random start can only be given after a
		// random end time. A missing one leaves its array null, and its getter then returns null.
		if(st.hasMoreTokens()) {
			mRandomEndTime=new float[1];
			LevelLoader.parseAsciiFloat(st,mRandomEndTime,0,1);
		}
		if(st.hasMoreTokens()) {
			mRandomStart=new float[1];
			LevelLoader.parseAsciiFloat(st,mRandomStart,0,1);
		}
	}
	
	public float[] getStartValues() {
		return mStartValues;
	}

	public float[] getEndValues() {
		return mEndValues;
	}

	public float[] getStartTime() {
		return mStartTime;
	}

	public float[] getEndTime() {
		return mEndTime;
	}

	public float[] getRandomEndTime() {
		return mRandomEndTime;
	}

	public float[] getRandomStartTime() {
		return mRandomStart;
	}

	public void loadBinary(InputStream in) throws IOException {
		
	}
}
