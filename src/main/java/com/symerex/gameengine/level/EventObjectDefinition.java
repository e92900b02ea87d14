/*
 * An object definition tagged with an event ID; LevelTimeline keys its event table by this ID so
 * getEventObjects can find it.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.primitive.Point;

import java.util.LinkedList;

public class EventObjectDefinition extends ObjectDefinition{
	
	protected int mEventID;
	
	public EventObjectDefinition(int eventID, int[] ID, Point[] points, LinkedList<float[]> dataList){
		super(ID, points, dataList);
		mEventID = eventID;
	}
	public int getEventID(){
		return mEventID;
	}
}
