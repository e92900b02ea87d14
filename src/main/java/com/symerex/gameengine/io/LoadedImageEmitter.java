/*
 * Extends the emitter with image-driven settings. After LoadedEmitter consumes all its tokens,
 * four more follow: an image reference resolved by the level manager, a resolution, an emit
 * pattern and a random start time. The bitmap data is not parsed; it is attached later through
 * setBitmapData and stays null until then.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;
import com.symerex.openglen.particles.ParticleBitmapData;
import com.symerex.openglen.utils.Log;

import java.util.StringTokenizer;

public class LoadedImageEmitter extends LoadedEmitter {
	
	protected Integer imageRef;
	protected float mResolution,mRandomStartTime;
	protected int mEmitPattern,mColorComponents;
	protected ParticleBitmapData mBitmapData;

	public LoadedImageEmitter(LevelManager levelManager, float sizeScale) {
		super(levelManager,sizeScale);
		// Replaces the EMITTER_ID type set by the superclass constructor.
		mType=GameInatorAnimationID.EMITTER_POSITION_ID;
		mTarget=PARTICLE_ARRAY;
		// The colour component count is fixed at three and never read from the file.
		mColorComponents=3;
	}

	
	public Integer getImageReference() {
		return imageRef;
	}
	
	public float getResolution() {
		return mResolution;
	}
	
	public int getEmitPattern() {
		return mEmitPattern;
	}
	
	public void setBitmapData(ParticleBitmapData bitmapData) {
		mBitmapData=bitmapData;
	}
	
	public ParticleBitmapData getBitmapData() {
		return mBitmapData;
	}
	
	public int getColorComponents() {
		return mColorComponents;
	}

	@Override
	protected void loadFromTokenizer(StringTokenizer st) {
		super.loadFromTokenizer(st);
		imageRef=mLevelManager.resolveVariable(st.nextToken());
		mResolution=Float.parseFloat(st.nextToken());
		Log.d("GAMEINATOR","Particle resolution: "+mResolution+", size scale="+mSizeScale);
		mEmitPattern=Integer.valueOf(st.nextToken());
		mRandomStartTime=Float.valueOf(st.nextToken());
	
	}


	public float getRandomStartTime() {
		return mRandomStartTime;
	}


}
