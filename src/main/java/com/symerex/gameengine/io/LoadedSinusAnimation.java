/*
 * Reads a sine-driven animation from one tokenized line. After the base fields come a count N and
 * a target index, then N start times, N end times, N amplitudes, N time factors and N sine
 * offsets, then per-entry flags and a target variable name. An optional tail adds N random
 * amplitudes, N random time factors and one random time offset. The getters hand out the parsed
 * arrays themselves.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.util.StringTokenizer;

public class LoadedSinusAnimation extends LoadedAnimation {
	
	protected float[] mStartTime;
	protected float[] mEndTime;
	protected float[] mAmplitude;
	protected float[] mTimeFactor;
	protected float[] mSineOffset;
	protected float[] mRandomAmp;
	protected float[] mRandomTimeFactor;
	protected float[] mRandomTimeOffset;
	
	public LoadedSinusAnimation(LevelManager manager) {
		super(manager);
		// Allocated here so getRandomTimeOffset can read index 0 even when the optional tail is
		// absent; it then returns the default 0.
		mRandomTimeOffset = new float[1];
		mType = GameInatorAnimationID.SINUS_ID;
	}
	protected void loadFromTokenizer(StringTokenizer tok){
		super.loadFromTokenizer(tok);
		// The count sizes every per-entry array allocated below; the target index is the token
		// after it.
		int num = Integer.parseInt(tok.nextToken());
		mTargetIndex = Integer.parseInt(tok.nextToken());
		mStartTime = new float[num];
		mEndTime = new float[num];
		mAmplitude = new float[num];
		mTimeFactor = new float[num];
		mSineOffset = new float[num];
		LevelLoader.parseAsciiFloat(tok, mStartTime, 0, num);
		LevelLoader.parseAsciiFloat(tok, mEndTime, 0, num);
		LevelLoader.parseAsciiFloat(tok, mAmplitude,0, num);
		LevelLoader.parseAsciiFloat(tok, mTimeFactor, 0, num);
		LevelLoader.parseAsciiFloat(tok, mSineOffset, 0, num);
		parseFlags(tok, num);
		mTarget = SceneDirector.getVariable(tok.nextToken());
		// Any token left after the target name marks the optional random tail; without it the two
		// random arrays are not assigned here.
		if(tok.hasMoreTokens()){
			mRandomAmp = new float[num];
			mRandomTimeFactor = new float[num];
			LevelLoader.parseAsciiFloat(tok, mRandomAmp, 0, num);
			LevelLoader.parseAsciiFloat(tok, mRandomTimeFactor, 0, num);
			LevelLoader.parseAsciiFloat(tok, mRandomTimeOffset, 0, 1);
		}
	}
	public float[] getSineOffset() {
		return mSineOffset;
	}
	public float[] getTimeFactor() {
		return mTimeFactor;
	}
	public float[] getAmplitude() {
		return mAmplitude;
	}
	public float[] getStartTime() {
		return mStartTime;
	}
	public float[] getEndTime() {
		return mEndTime;
	}
	public float[] getRandomAmplitude(){
		// Returns null when the loaded line had no random tail.
		return mRandomAmp;
	}
	public float[] getRandomTimeFactor(){
		return mRandomTimeFactor;
	}
	public float getRandomTimeOffset(){
		return mRandomTimeOffset[0];
	}
}
