/*
 * Holds what all animations read from ASCII level data share: object key, loop count, type,
 * target, and per-target relative and ping-pong flags. loadAscii takes the next non-comment line
 * through LevelLoader.getLine, splits it at commas and spaces, and passes the tokenizer to
 * loadFromTokenizer. That method reads the key and then the loop count, and overrides such as
 * LoadedColorEmitter's call it first. parseFlags decodes the flag integers that
 * LevelLoader.writeAnimFlags writes.
 */
package com.symerex.gameengine.io;

import com.symerex.gameengine.LevelManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Base class for all Animations for loader;
 */
public abstract class LoadedAnimation {


	/**
	 * POSITION through SCALE_OFFSET appear in LevelLoader.VALUE_LOOKUP, so level text can name
	 * them as POSITION, ROT and so on.
	 */
	public static final int POSITION = 128;
	public static final int ROTATION = 129;
	public static final int SCALE = 130;
	public static final int DIFFUSE = 131;
	public static final int PARTICLE_ARRAY = 132;
	public static final int POSITION_OFFSET = 133;
	public static final int ROTATE_OFFSET = 134;
	public static final int SCALE_OFFSET = 135;
	public static final int FRAME = 136;
	public static final int LINK_ANIMATION = 137;
	public static final int EVENT_ANIMATION = 138;

	protected LevelManager mLevelManager;
	protected int mType;
	protected int mLoopCount;
	protected String mObjectKey;
	protected int mTarget;
	protected boolean[] mRelative;
	protected boolean[] mPingPong;
	protected int mTargetIndex = 0;

	public LoadedAnimation(final LevelManager levelManager) {
		if (levelManager == null) {
			throw new IllegalArgumentException("levelManager is null.");
		}

		mLevelManager = levelManager;
	}

	public void loadAscii(final BufferedReader reader) throws IOException
	{
		// At the end of data, getLine returns null, and new StringTokenizer(null) throws
		// NullPointerException.
		final StringTokenizer st = new StringTokenizer(LevelLoader.getLine(reader), ", ");
		loadFromTokenizer(st);
	}

	public int getType() {
		return mType;
	}
	public int getTarget() {
		return mTarget;
	}
	
	public int getTargetIndex()
	{
		return mTargetIndex;
	}

	public void setLoopCount(final int loopCount) {
		mLoopCount = loopCount;
	}

	protected void parseFlags(final StringTokenizer st, final int targetCount) {
		mRelative = new boolean[targetCount];
		mPingPong = new boolean[targetCount];
		// One integer is read per target. Bit 1 marks relative and bit 2 marks ping-pong, so 3
		// sets both and 2 sets only ping-pong.
		for (int i = 0; i < targetCount; i++) {
			final int flag = LevelLoader.parseAsciiInt(st);
			if ((flag & 1) != 0) {
				mRelative[i] = true;
			} else {
				mRelative[i] = false;
			}
			if ((flag & 2) != 0) {
				mPingPong[i] = true;
			} else {
				mPingPong[i] = false;
			}
		}
	}

	public boolean isPingPong(final int index) {
		return mPingPong[index];
	}

	public boolean[] getPingPong() {
		return mPingPong;
	}

	public boolean[] getRelative() {
		return mRelative;
	}

	public boolean isRelative(final int index) {
		return mRelative[index];
	}

	public int getLoopCount() {
		return mLoopCount;
	}

	public String getObjectKey() {
		return mObjectKey;
	}

	protected void loadFromTokenizer(final StringTokenizer st)
	{
		// The object key must be the first token on the line and the loop count the second.
		mObjectKey = st.nextToken();
		setLoopCount(Integer.parseInt(st.nextToken()));
	}
}
