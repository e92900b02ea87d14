/*
 * Adds a render-settings line after the setup and projection lines. Depth function, clear function
 * and cull face come as integers, then clear depth, near and far depth range as floats, four
 * clear-color floats and an optional sort value. The fields hold the parsed values for the getters
 * once loadASCII returns.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;
import com.symerex.openglen.OpenGLENException;
import com.symerex.openglen.nibbler.BitmapHandler;
import com.symerex.openglen.texture.TextureHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class SettingsLoader extends ProjectionLoader {
	
	protected int mDepthFunc;
	protected int mClearFunc;
	protected int mCullFace;
	protected float mClearDepth;
	protected float mDepthRangeFar;
	protected float mDepthRangeNear;
	protected float[] mClearColor;
	protected int mSort;
	
	public final static int SORT_MIDDLE			= 1;
	
	public SettingsLoader(BitmapHandler bitmapHandler, TextureHandler texHandler,
			LevelManager manager) {
		super(bitmapHandler, texHandler, manager);
		mClearColor = new float[4];
		// Sort stays 0 unless the settings line carries an extra token.
		mSort = 0;
	}
	@Override
	protected void loadASCII(BufferedReader reader) throws IOException, OpenGLENException {
		super.loadASCII(reader);
		// This line follows the projection line, because the superclass reads its own lines first.
		StringTokenizer tok = new StringTokenizer(getLine(reader), ", ");
		mDepthFunc = Integer.parseInt(tok.nextToken());
		mClearFunc = Integer.parseInt(tok.nextToken());
		mCullFace = Integer.parseInt(tok.nextToken());
		mClearDepth = Float.parseFloat(tok.nextToken());
		// Token order is near before far, although the fields declare far first.
		mDepthRangeNear = Float.parseFloat(tok.nextToken());
		mDepthRangeFar = Float.parseFloat(tok.nextToken());
		for (int i = 0; i < mClearColor.length; i++) {
			mClearColor[i] = Float.parseFloat(tok.nextToken());
		}
		// The line may end after the clear color; any further token is parsed as the sort value,
		// for example 1 for SORT_MIDDLE.
		if(tok.hasMoreTokens()){
			mSort = Integer.parseInt(tok.nextToken());
		}
	}
	public int getSort() {
		return mSort;
	}
	public int getDepthFunc() {
		return mDepthFunc;
	}
	public int getClearFunc() {
		return mClearFunc;
	}
	public int getCullFace() {
		return mCullFace;
	}
	public float getClearDepth() {
		return mClearDepth;
	}
	public float getDepthRangeNear() {
		return mDepthRangeNear;
	}
	public float getDepthRangeFar() {
		return mDepthRangeFar;
	}
	public float[] getClearColor() {
		// Returns the stored array itself, so callers share it and can change the stored color.
		return mClearColor;
	}
}
