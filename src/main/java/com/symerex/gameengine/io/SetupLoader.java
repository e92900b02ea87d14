/*
 * Reads a common setup header: a number, a position type name resolved through SceneDirector, then
 * name, description and info lines. Subclasses call this loadASCII first and continue with the
 * lines that follow.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.gameengine.SceneDirector;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.texture.TextureHandler;

import java.io.BufferedReader;
import java.io.IOException;

public class SetupLoader extends LevelLoader {
	
	protected String mName;
	protected String mDescription;
	protected String mInfo;
	protected int mPositionType;
	protected int mNumber;
	protected int[] mProportionalSize;
	
	public SetupLoader(BitmapHandler bitmapHandler, TextureHandler texHandler, LevelManager manager){
		super(bitmapHandler, texHandler, manager);
		mProportionalSize = new int[2];
	}
	@Override
	protected void loadASCII(BufferedReader reader) throws IOException, OpenGLENException {
		mNumber = Integer.parseInt(getLine(reader));
		mPositionType = SceneDirector.getVariable(getLine(reader));
		// Only ABSOLUTE and PROPORTIONAL are accepted; any other resolved value throws before the
		// three text lines are read.
		switch (mPositionType) {
		case ABSOLUTE:
		case PROPORTIONAL:
			mName = getLine(reader);
			mDescription = getLine(reader);
			mInfo = getLine(reader);
			break;
		default:
			throw new IllegalArgumentException("Illegal position type: "+mPositionType);
		}
	}
	@Override
	protected void loadBinary(BufferedReader reader) throws IOException {
	}
	public int getPositionType(){
		return mPositionType;
	}
}
