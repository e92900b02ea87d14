/*
 * Base record that pairs object IDs with positions and optional per-object data arrays; the
 * subclasses add the trigger value that LevelTimeline schedules by.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.primitive.Point;

import java.util.LinkedList;

public class ObjectDefinition {
	
	protected int[] mObjectID;
	protected Point[] mPoints;
	/**
	 * The constructor overwrites this initial list, so a null argument leaves the list null and
	 * getData returns null.
	 */
	protected LinkedList<float[]> mDataList = new LinkedList<float[]>(); 
	
	public ObjectDefinition(int[] objectID, Point[] points, LinkedList<float[]> dataList){
		mObjectID = objectID;
		mPoints = points;
		mDataList = dataList;
	}
	public int[] getObjectID(){
		return mObjectID;
	}
	public Point[] getPositions(){
		return mPoints;
	}
	public float[] getData(int objectIndex){
		// Indexes the data list, so objectIndex must be below the list's size whenever the list
		// exists.
		return mDataList == null ? null : mDataList.get(objectIndex);
	}
}
