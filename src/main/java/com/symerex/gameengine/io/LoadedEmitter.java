/*
 * Holds one particle emitter's settings as read from a level's text description. The constructor
 * fixes the length of every array field. loadFromTokenizer first lets LoadedAnimation read its
 * shared fields, then fills these arrays and scalars in a fixed token order, applying the size
 * scale given at construction. The getters hand out the internal arrays themselves, so code that
 * reads them sees, and can change, the emitter's state.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.openglen.utils.JavaUtils;

import java.util.StringTokenizer;

public class LoadedEmitter extends LoadedAnimation {
	
	public static final int CREATE_PARTICLE_ARRAY=-1;
	
	protected int mParticleArray, mBlendFunc[];
	/**
	 * Each array's length, set in the constructor, decides how many tokens loadFromTokenizer reads
	 * for it, so changing a length changes the file format.
	 */
	protected float mStartTime,mEndTime,mSize,mRandomSize,mPosition[],mVelocity[],mRandomVelocity[],mRandomPosition[],mGravity[],mColor[],mSpeedFactor[],mColorAdd[];
	protected float mSizeScale;
	protected boolean mTrackTarget;

	public LoadedEmitter(LevelManager levelManager, float sizeScale) {
		super(levelManager);
		mPosition=new float[3];
		mVelocity=new float[4];
		mRandomVelocity=new float[4];
		mRandomPosition=new float[3];
		mGravity=new float[3];
		mColor=new float[4];
		mColorAdd=new float[4];
		mBlendFunc=new int[2];
		mSpeedFactor=new float[2];
		mTarget=PARTICLE_ARRAY;
		mType=GameInatorAnimationID.EMITTER_ID;
		mSizeScale=sizeScale;
	}
	
	@Override
	protected void loadFromTokenizer(StringTokenizer st) {
		super.loadFromTokenizer(st);
		LevelLoader.parseAsciiFloat(st,mColor,0,mColor.length);
		LevelLoader.parseAsciiFloat(st,mPosition,0,mPosition.length);
		// Positions, random positions and gravity go through JavaUtils.scale with the full size
		// scale, whereas the sizes below use its square root.
		JavaUtils.scale(mPosition,0,mPosition.length, mSizeScale);
		LevelLoader.parseAsciiFloat(st,mVelocity,0,mVelocity.length);
		// Only the fourth velocity entry is multiplied by the size scale; the first three are kept
		// as read.
		mVelocity[3]*=mSizeScale;
		LevelLoader.parseAsciiFloat(st,mRandomPosition,0,mRandomPosition.length);
		JavaUtils.scale(mRandomPosition,0,mRandomPosition.length, mSizeScale);
		LevelLoader.parseAsciiFloat(st,mRandomVelocity,0,mRandomVelocity.length);
		mRandomVelocity[3]*=mSizeScale;
		LevelLoader.parseAsciiFloat(st,mGravity,0,mGravity.length);
		JavaUtils.scale(mGravity,0,mGravity.length, mSizeScale);
		LevelLoader.parseAsciiFloat(st,mColorAdd,0,mColorAdd.length);
		mStartTime=Float.parseFloat(st.nextToken());
		mEndTime=Float.parseFloat(st.nextToken());
		// Sizes are multiplied by the square root of the size scale, so a scale of 4 doubles them.
		mSize=Float.parseFloat(st.nextToken())*(float)Math.sqrt(mSizeScale);
		mRandomSize=Float.parseFloat(st.nextToken())*(float)Math.sqrt(mSizeScale);
		if(Integer.parseInt(st.nextToken())>0)
			mTrackTarget=true;
		else
			mTrackTarget=false;
		mParticleArray=mLevelManager.resolveVariable(st.nextToken());
		LevelLoader.parseAsciiInt(st,mBlendFunc,0,mBlendFunc.length);
		LevelLoader.parseAsciiFloat(st,mSpeedFactor,0,mSpeedFactor.length);
	}

	public int[] getBlendFunc() {
		return mBlendFunc;
	}
	
	public float[] getColorAdd() {
		return mColorAdd;
	}

	public boolean isTrackTarget() {
		return mTrackTarget;
	}

	public int getParticleRef() {
		return mParticleArray;
	}

	public float getRandomParticleSize() {
		return mRandomSize;
	}

	public float getParticleSize() {
		return mSize;
	}

	public float[] getVelocity() {
		return mVelocity;
	}
	
	public float[] getGravity() {
		return mGravity;
	}
	
	public float[] getPosition() {
		return mPosition;
	}
	
	public float[] getRandomVelocity() {
		return mRandomVelocity;
	}
	
	public float getStartTime() {
		return mStartTime;
	}
	
	public float getEndTime() {
		return mEndTime;
	}

	public float[] getRandomPosition() {
		return mRandomPosition;
	}

	public float[] getColor() {
		return mColor;
	}

	public float[] getSpeedFactor() {
		return mSpeedFactor;
	}
}
