/*
 * Schedules level objects by four triggers. Frame-timed entries are released as a running frame
 * counter reaches their frame, and world-position entries once the world position crosses a
 * threshold. Event entries are looked up by event ID and level-based lists by key. The two ordered
 * arrays are consumed through cursor indexes, and a SET_FRAME marker can rewind the frame counter
 * or move the frame cursor. The setters must run before the get methods, and clear resets the
 * counters and cursors.
 */
package com.symerex.gameengine.level;

import com.symerex.openglen.utils.Log;

import java.util.Hashtable;
import java.util.LinkedList;

public class LevelTimeline {
	
	/**
	 * Object ID that marks a frame entry as a jump marker rather than a real object.
	 */
	public static final int SET_FRAME = 83837;
	/**
	 * Offset added to a world-position threshold in the X-less test.
	 */
	public static final float LEFT_SIDE = -1.0f;
	
	protected FrameObjectDefinition[] mFrameTimedObjects;
	protected WorldPositionObjectDefinition[] mWorldPositionObjects;
	protected Hashtable<Integer, EventObjectDefinition> mEventObjects;
	protected Hashtable<Integer, LinkedList<LevelBasedObjectDefinition>> mLevelBasedObjects;
	
	protected int mMillis;
	protected int mFrameNumber;
	protected int mFrameTimeIndex;
	protected int mWorldPositionIndex;
	protected int mResetFrame;
	protected int mResetFrameCount;
	
	public LevelTimeline(){
		mEventObjects = new Hashtable<Integer, EventObjectDefinition>();
		mLevelBasedObjects = new Hashtable<Integer, LinkedList<LevelBasedObjectDefinition>>();
	}
	/**
	 * Entries need to be in ascending frame order, since getFrameObjects only examines the entry
	 * under the cursor.
	 */
	public void setFrameTimedObjects(LinkedList<FrameObjectDefinition> objects){
		int size = objects.size();
		mFrameTimedObjects = new FrameObjectDefinition[size];
		for (int i = 0; i < size; i++) {
			mFrameTimedObjects[i] = objects.get(i);
		}
	}
	public void setWorldPositionObjects(LinkedList<WorldPositionObjectDefinition> objects){
		int size = objects.size();
		mWorldPositionObjects = new WorldPositionObjectDefinition[size];
		for (int i = 0; i < size; i++) {
			mWorldPositionObjects[i] = objects.get(i);
		}
		mWorldPositionIndex = 0;
	}
	public void setEventObjects(LinkedList<EventObjectDefinition> objects){
		int size = objects.size();
		// Clearing first makes a reload replace all events; with a duplicate event ID the last one
		// is kept.
		mEventObjects.clear();
		for (int i = 0; i < size; i++) {
			EventObjectDefinition object = objects.get(i);
			mEventObjects.put(new Integer(object.getEventID()), object);
		}
	}
	public void setLevelBasedObjects(LinkedList<LevelBasedObjectDefinition> objects){
		int size = objects.size();
		mLevelBasedObjects.clear();
		for (int i = 0; i < size; i++) {
			LevelBasedObjectDefinition object = objects.get(i);
			// Definitions sharing a key are appended to one group in list order.
			LinkedList<LevelBasedObjectDefinition> group = mLevelBasedObjects.get(new Integer(object.mKey));
			if(group == null){
				group = new LinkedList<LevelBasedObjectDefinition>();
				group.add(object);
				mLevelBasedObjects.put(new Integer(object.mKey), group);
			}else{
				group.add(object);
			}
		}
	}
	/**
	 * mResetFrame and mResetFrameCount become 0, so the next SET_FRAME marker takes the jump
	 * branch at once.
	 */
	public void clear(){
		mFrameNumber = 0;
		mFrameTimeIndex = 0;
		mWorldPositionIndex = 0;
		mMillis = 0;
		mResetFrame = 0;
		mResetFrameCount = 0;
	}
	/**
	 * Returns at most one entry per call, so a caller must call again to get every entry due at
	 * the current frame.
	 */
	public ObjectDefinition getFrameObjects(){
		FrameObjectDefinition retObj = null;
		// Null when all entries are used or the next one lies ahead; e.g. at frame 40 an entry at
		// frame 50 waits.
		if(mFrameTimeIndex == mFrameTimedObjects.length || mFrameTimedObjects[mFrameTimeIndex].mFrameNumber > mFrameNumber){
			return null;
		}else if(mFrameTimedObjects[mFrameTimeIndex].mObjectID[0] == SET_FRAME){
			// While resets remain, the frame counter returns to mResetFrame but the cursor stays
			// on the marker, so the marker is met again once the frame catches up.
			if(mResetFrameCount > 0){
				Log.d("GAMEINATOR", "Frame setcount: "+mResetFrameCount);
				mResetFrameCount--;
				mFrameNumber = mResetFrame;
			}else if(mResetFrameCount == 0){
				// The marker's second object ID is the index to continue from, at the frame of the
				// entry before it, or at the reset frame when that index is the first.
				mFrameTimeIndex = mFrameTimedObjects[mFrameTimeIndex].mObjectID[1];
				mFrameNumber = mFrameTimeIndex > 0 ? mFrameTimedObjects[mFrameTimeIndex-1].mFrameNumber : mResetFrame;
			}
			Log.d("GAMEINATOR", "Set frame number to: "+mFrameNumber);
			// retObj is still null here, so the caller gets no object from this call even though
			// the counters changed.
			return retObj;
		}
		retObj = mFrameTimedObjects[mFrameTimeIndex++];
		return retObj;
	}
	/**
	 * Only the entry under the cursor is tested, so a later entry whose threshold has already
	 * passed waits for the earlier ones.
	 */
	public WorldPositionObjectDefinition getWorldPositionObjects(float[] worldPos, int[] worldSize){
		if(mWorldPositionIndex == mWorldPositionObjects.length){
			return null;
		}
		int mask = mWorldPositionObjects[mWorldPositionIndex].mMode;
		float[] pos = mWorldPositionObjects[mWorldPositionIndex].mPosition;
		if(!checkWorldPosition(0, mask, pos,worldPos, worldSize)){
			return null;
		}
		
		return mWorldPositionObjects[mWorldPositionIndex++];
	}
	/**
	 * Only the X component (axis 0) is tested. A mask with no X bit passes at once.
	 */
	private boolean checkWorldPosition(int axis, final int mask, final float[] pos, float[] worldPos, int[] worldSize){
		boolean check = true;
		if((mask & WorldPositionObjectDefinition.MODE_X_GREATER) != 0){ //X greater pos
			// Passes while threshold times world size exceeds the position; pos 0.5 and size 200
			// give 100, so it passes while worldPos[0] is below 100.
			check &= ((pos[axis] * worldSize[axis]) > worldPos[axis]);
			
		}else if((mask & WorldPositionObjectDefinition.MODE_X_LESS) != 0){
			// E.g. pos 1.5 and size 100 give (1.5 - 1) * 100 = 50, so it passes once worldPos[0]
			// exceeds 50.
			check &= (((pos[axis]+LEFT_SIDE) * worldSize[axis]) < worldPos[axis]);
			
		}
		return check;
	}
	/**
	 * Returns null for an event ID that was never registered.
	 */
	public ObjectDefinition getEventObjects(int event){
		return mEventObjects.get(new Integer(event));
	}
	/**
	 * Returns null when no definition carries this key.
	 */
	public LinkedList<LevelBasedObjectDefinition> getDifficultyObjects(int difficulty){
		return mLevelBasedObjects.get(new Integer(difficulty));
	}
	public void increaseFrame(int add){
		mFrameNumber += add;
	}
	public int getFrame(){
		return mFrameNumber;
	}
	public void setFrame(int frame){
		mFrameNumber = frame;
	}
	public void increaseMillis(int add){
		mMillis += add;
	}
	public void setMillis(int millis){
		mMillis = millis;
	}
	public int getMillis(){
		return mMillis;
	}
}
