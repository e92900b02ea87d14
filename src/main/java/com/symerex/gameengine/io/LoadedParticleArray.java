/*
 * Reads one text line holding a particle count as a float, then a type and a priority as integers,
 * separated by commas or spaces.
 */
package com.symerex.gameengine.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class LoadedParticleArray {
	
	protected float mCount;
	protected int mPriority,mType;

	public void loadAscii(BufferedReader reader) throws IOException {
		String line;
		line=LevelLoader.getLine(reader);
		StringTokenizer st=new StringTokenizer(line,", ");
		mCount=Float.parseFloat(st.nextToken());
		mType=Integer.parseInt(st.nextToken());
		mPriority=Integer.parseInt(st.nextToken());
	}

}
