/*
 * An object definition released at a world position, with a bit mask choosing which side of the
 * threshold triggers it; LevelTimeline runs the test.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.primitive.Point;

import java.util.LinkedList;

public class WorldPositionObjectDefinition extends ObjectDefinition{

	/**
	 * The mode bits combine by OR; LevelTimeline tests only the two X bits.
	 */
	public final static int MODE_X_LESS = 1;
	public final static int MODE_X_GREATER = 2;
	public final static int MODE_Y_LESS = 4;
	public final static int MODE_Y_GREATER = 8;
	protected float[] mPosition = new float[2];
	protected int mMode;

	public WorldPositionObjectDefinition(float[] position, int mode, int[] objectID, Point[] points, LinkedList<float[]> dataList){
		super(objectID, points, dataList);
		// The two values are copied, so later changes to the caller's array do not move the
		// threshold.
		mPosition[0] = position[0];
		mPosition[1] = position[1];
		mMode = mode;
	}
}
