/*
 * An object definition grouped under an integer key; LevelTimeline collects definitions that share
 * a key into one list, returned by getDifficultyObjects.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.primitive.Point;

import java.util.LinkedList;

public class LevelBasedObjectDefinition extends ObjectDefinition{

	protected int mKey;

	public LevelBasedObjectDefinition(int key, int[] ID, Point[] points, LinkedList<float[]> dataList){
		super(ID, points, dataList);
		mKey = key;
	}
}
