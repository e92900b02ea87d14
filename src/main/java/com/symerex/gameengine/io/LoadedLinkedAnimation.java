/*
 * Reads a list of animation references, each paired with a loop count, and rejects a count outside
 * 1 to 10.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.util.StringTokenizer;

public class LoadedLinkedAnimation extends LoadedAnimation {
	
	protected int mAnimCount;
	protected int[] mAnimRef;
	protected int[] mLoopCounts;

	public LoadedLinkedAnimation(LevelManager levelManager) {
		super(levelManager);
		mType=GameInatorAnimationID.LINKED_ID;
		mTarget=LINK_ANIMATION;
	}

	public int getAnimationCount() {
		return mAnimCount;
	}
	
	public int[] getAnimationIDs() {
		return mAnimRef;
	}
	
	public int[] getLoopCounts() {
		return mLoopCounts;
	}
	
	@Override
	protected void loadFromTokenizer(StringTokenizer st) {
		super.loadFromTokenizer(st);
		mAnimCount=Integer.parseInt(st.nextToken());
		if(mAnimCount<=0||mAnimCount>10)
			throw new IllegalArgumentException("Invalid animacount: "+mAnimCount);
		mAnimRef=new int[mAnimCount];
		mLoopCounts=new int[mAnimCount];
		// Reference and loop count alternate on the line; for example 2 5 1 7 0 gives references 5
		// and 7 with loop counts 1 and 0. References are plain integers, not resolved by the level
		// manager.
		for(int i=0;i<mAnimCount;i++){
			mAnimRef[i]=Integer.parseInt(st.nextToken());
			mLoopCounts[i]=Integer.parseInt(st.nextToken());
		}
	}
	
	
}
