/*
 * Loads a velocity animation whose target is set to POSITION. A single line split on commas and
 * spaces supplies the base animation fields followed by four velocity floats.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.animation.GameInatorAnimationID;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class LoadedVelocityAnimation extends LoadedAnimation {
	
	protected float[] mVelocity;
	
	public LoadedVelocityAnimation(LevelManager manager) {
		super(manager);
		mVelocity = new float[4];
		mTarget = POSITION;
		mType = GameInatorAnimationID.VELOCITY_ID;
	}
	@Override
	public void loadAscii(BufferedReader reader) throws IOException {
		StringTokenizer tok = new StringTokenizer(LevelLoader.getLine(reader), ", ");
		loadFromTokenizer(tok);
	}
	public float[] getVelocity() {
		return mVelocity;
	}
	protected void loadFromTokenizer(StringTokenizer tok){
		super.loadFromTokenizer(tok);
		// The four-element array from the constructor fixes how many tokens are read; a shorter
		// line throws NoSuchElementException from nextToken.
		int length = mVelocity.length;
		for (int i = 0; i < length; i++) {
			mVelocity[i] = Float.parseFloat(tok.nextToken());
		}
	}
}
