/*
 * An object definition tied to a frame number, which LevelTimeline compares with its running frame
 * counter to decide when the entry is released.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.primitive.Point;

import java.util.LinkedList;

public class FrameObjectDefinition extends ObjectDefinition{

	protected int mFrameNumber;

	public FrameObjectDefinition(int frameNumber, int[] ID, Point[] points, LinkedList<float[]> dataList){
		super(ID, points, dataList);
		mFrameNumber = frameNumber;
	}

}
