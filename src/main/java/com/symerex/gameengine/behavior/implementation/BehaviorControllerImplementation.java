/*
 * Keeps sprite objects in a fixed-size array where each object's slot index is its ID, and runs
 * their behaviors once per tick. create must be called once before anything else, to size the
 * array and set up the collision handler. addBehaviorObject places an object in a slot found by
 * getNextID. handleObjects walks the whole array while RUNNING, or only the caller's list while
 * PAUSED. pause swaps that list in; resume switches state back at once but leaves the list's
 * objects to be released to the GameInator at the end of the next handled tick. The query methods
 * scan the array and collect matches in ID order.
 */
package com.symerex.gameengine.behavior.implementation;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.behavior.Behavior;
import com.symerex.gameengine.behavior.BehaviorController;
import com.symerex.gameengine.collision.CollisionHandler;
import com.symerex.gameengine.collision.SuperCollisionHandler;
import com.symerex.gameengine.objects.SpriteObject;
import com.symerex.openglen.utils.JavaUtils;
import com.symerex.openglen.utils.Log;

import java.util.LinkedList;

/**
 * Implementation of BehaviorController.
 * State RUNNING is active, state PAUSED is paused.
 */
public class BehaviorControllerImplementation implements BehaviorController {

	/**
	 * Slot index equals the object's ID. A null slot is free, and an object whose ID is UNUSED_ID is in
	 * no controller.
	 */
	protected SpriteObject[] mBehaviorArray;
	
	/**
	 * Scratch reference to the object being handled, reused on every step of handleObjects.
	 */
	private SpriteObject mTempObj;
	
	/**
	 * The GameInator last passed to handleObjects; clearPauseList releases pause-list objects
	 * through it.
	 */
	protected GameInator mGameInator;
	
	/**
	 * Slot where getNextID starts probing; it stays on the last slot returned, and clear sets it
	 * back to 0.
	 */
	private int mNextID = 0;
	
	/**
	 * RUNNING or PAUSED; create and clear set RUNNING, and only pause and resume switch it
	 * afterwards.
	 */
	protected int mState;
	
	/**
	 * The list passed to pause; while PAUSED only these objects are handled and the array objects
	 * are frozen. clearPauseList sets it to null.
	 */
	protected LinkedList<SpriteObject> mPauseList;
	
	public String TAG = getClass().getSimpleName();
	
	protected CollisionHandler mCollisionHandler = new SuperCollisionHandler();
	
	/**
	 * Set by reset(); handleObjects clears it at the start of every non-zero tick, so it only cuts
	 * a pass short when reset is called during one.
	 */
	protected boolean mReset = false;
	
	/**
	 * Set by resume(); handleObjects consumes it after its pass by releasing the pause list.
	 */
	protected boolean mResume = false;
	
	@Override
	public void create(String collisionClassname, int objectCount) {
		
		// objectCount fixes the array size, so valid IDs run from 0 to objectCount - 1.
		if(objectCount <=0) {
			throw new IllegalArgumentException("Invalid number of objects: "+ objectCount);
		}
		
		if(mBehaviorArray != null) {
			throw new IllegalArgumentException("Object storage already created, only call once");
		}
		
		mBehaviorArray = new SpriteObject[objectCount];

        mCollisionHandler.init(objectCount);
		
		// The named class is built by JavaUtils.createClass and then cast, so an object of another
		// type fails with ClassCastException.
		if(collisionClassname != null) {
			mCollisionHandler = (CollisionHandler)
                    JavaUtils.createClass(collisionClassname, "GAMEINATOR");
		}
		else {
			Log.v(TAG, "No collisionhandler class set, using default.");

            mCollisionHandler = new SuperCollisionHandler();
		}

        // The handler is sized to the same object count as the slot array.
        mCollisionHandler.init(objectCount);

        mState = RUNNING;
	}
	
	// =================================
	@Override
	public void addBehaviorObject(SpriteObject behaviorObject) {
		
		// Objects must arrive with ID UNUSED_ID. removeBehaviorObject restores that value, so a removed
		// object can be added again.
		if(behaviorObject.getID() != Behavior.UNUSED_ID) {
			throw new IllegalArgumentException("Adding an already added object, ID: "+behaviorObject.getID());
		}
		
		// If no slot is free getNextID throws, and the object keeps UNUSED_ID.
		final int id = getNextID();
		
		behaviorObject.setID(id);
		
		// Because ID equals slot index, removeBehaviorObject can clear the slot without searching.
		mBehaviorArray[id] = behaviorObject;
		
	}
	
	// ================================
	@Override
	public void handleObjects(GameInator gameInator, int ticks) {

        mGameInator = gameInator;

		// A zero tick returns before the resume cleanup, so a pending release of the pause list
		// waits for a non-zero tick.
		if(ticks == 0) {
			return;
		}

        mReset = false;
		
		final int behaviorCount = mBehaviorArray.length;

        // For example, 2,500,000 ticks give a deltaTime of 2.5.
        final float deltaTime = ticks / 1000000.0f;

        if(mState == RUNNING) {
            // Slots are visited in ID order and free slots are skipped; each object runs
            // initBehavior on its first handled tick, then doBehavior.
            for(int i = 0; i < behaviorCount; i++) {
                mTempObj = mBehaviorArray[i];
                if(mTempObj != null) {
                    if(mTempObj.isInitialized() == false) {
                        mTempObj.initBehavior(gameInator);
                    }

                    mTempObj.doBehavior(gameInator, deltaTime);
                    // Check if objects wants to reset during handling, then we break loop.
                    if(mReset == true) {
                        mReset = false;
                        break;
                    }
                }
            }
        }
        else if(mState == PAUSED) {

            // The list size is read once, before the loop. Unlike the RUNNING pass, this pass does
            // not stop when reset is called.
            int count = mPauseList.size();

            for(int i = 0; i < count; i++) {
                if(mPauseList != null) {
                    mTempObj = mPauseList.get(i);

                    if(mTempObj != null) {
                        if(mTempObj.isInitialized() == false) {
                            mTempObj.initBehavior(gameInator);
                        }

                        mTempObj.doBehavior(gameInator, deltaTime);
                    }
                }
            }
        }

        if(mResume == true) {
            // resume() always leaves state RUNNING. State PAUSED here means pause() was called again after
            // resume in the same tick.
            if(mState == PAUSED) {
                throw new IllegalArgumentException("Invalid state");
            }

            // This runs after the pass, so if resume was called during a PAUSED pass, the paused
            // objects finish that pass before being released.
            clearPauseList();

            mResume = false;
        }

        return;
	}
	
	@Override
	public void removeBehaviorObject(SpriteObject object) {
		
		// An object with UNUSED_ID holds no slot, so removing it again does nothing.
		final int index = object.getID();
		
		if(index != Behavior.UNUSED_ID) {
			// The freed slot becomes available to getNextID again.
			mBehaviorArray[index] = null;
			object.setID(Behavior.UNUSED_ID);
		}
	}
	
	// ================================
	@Override
	public CollisionHandler getCollisionHandler() {
		if(this.mCollisionHandler == null) {
			throw new IllegalAccessError("CollisionHandler is not created.");
		}
		
		return this.mCollisionHandler;
	}
	
	@Override
	public void checkCollision(GameInator gameInator, int ticks) {

        // Ticks are passed on unchanged, without the deltaTime conversion used by handleObjects.
        mCollisionHandler.checkCollision(gameInator, ticks);
		
		return;
	}

	// ================================
	@Override
	public void clear() {
		// The objects get ID UNUSED_ID back, as removeBehaviorObject gives it, so they can be added again.
		final int count = mBehaviorArray.length;
		for(int i = 0; i < count; i++) {
			if(mBehaviorArray[i] != null) {
				mBehaviorArray[i].setID(Behavior.UNUSED_ID);
			}
			mBehaviorArray[i] = null;					
		}
		
		mNextID = 0;
		
		// Any pause-list objects are released through the GameInator last given to handleObjects.
		this.clearPauseList();
		
		this.mState = RUNNING;
		this.mResume = false;
	}

	// ================================
	@Override
	public int getNextID() {
		// Probes linearly from mNextID and wraps at the end of the array. Throwing on the second
		// wrap ensures every slot was checked: with length 3, all slots full and mNextID 1, it
		// visits 2, wraps (lap 1), visits 0, 1 and 2, then wraps again and throws. The slot is not
		// reserved, so calling this twice without filling the slot returns the same ID.
		final int arrayLen = mBehaviorArray.length;
		
		int lapCount = 0;
		
		while(mBehaviorArray[mNextID] != null) {
			mNextID++;
			
			if(mNextID == arrayLen) {
				mNextID = 0;
				lapCount++;
				if(lapCount == 2) {
					
					throw new IllegalArgumentException(
						"Not enough objects in controller, set property:controller_object_count to a higher value.");
				}
			}
		}
		
		
		return mNextID;
	}

	// ================================
	@Override
	public LinkedList<SpriteObject> getObjects(int userId) {

		// Returns a new list of every object with this userId; the list is empty if none match.
		LinkedList<SpriteObject> ret = new LinkedList<SpriteObject>();

		final int len = mBehaviorArray.length;

		for(int i = 0; i < len; i++) {
			if(mBehaviorArray[i] != null) {
				if(mBehaviorArray[i].userId == userId) {
					ret.add(mBehaviorArray[i]);
				}
			}
		}

		return ret;
	}
	
	// ================================
	@Override
	public SpriteObject getObject(int userId) {

		// Returns the lowest-ID object with this userId, or null if none matches.
		SpriteObject ret = null;
		
		final int len = mBehaviorArray.length;

		for(int i = 0; i < len; i++) {
			if(mBehaviorArray[i] != null) {
				if(mBehaviorArray[i].userId == userId) {
					ret =  mBehaviorArray[i];
					break;
				}
			}
		}

		return ret;
	}

    @Override
    public void reset() {
        mReset = true;

        // A paused controller is resumed, so the pause list is released at the end of
        // handleObjects.
        if(this.mState == PAUSED) {
            resume();
        }

    }

    // =====================================
    @Override
    public void pause(LinkedList<SpriteObject> pauseObjects) {
        // Pausing is only allowed from RUNNING, so a second pause without a resume throws.
        if(mState != RUNNING) {
            throw new IllegalStateException("State is: " + mState);
        }

        if(pauseObjects == null) {
            throw new IllegalArgumentException("Pause objects is null.");
        }

        mState = PAUSED;

        // The caller's list itself is stored; clearPauseList later empties it.
        mPauseList = pauseObjects;
    }

    // =================================
    @Override
    public void resume() {
        if(mState != PAUSED) {
            throw new IllegalStateException("State is: " + mState);
        }

        // The state flips now, but the pause list stays until handleObjects sees mResume.
        mState = RUNNING;
        mResume = true;
    }

    private void clearPauseList() {
        if(mPauseList == null) {
            return;
        }

        // Removes from the tail count times, so the caller's list ends up empty and each of its
        // objects is handed to releaseSpriteObject.
        int count = mPauseList.size();

        for(int i = 0; i < count; i++) {
            mGameInator.releaseSpriteObject(mPauseList.removeLast());
        }

        mPauseList = null;
    }

    // ==================================
    @Override
    public int getState() {
        return this.mState;
    }

    // ==================================
    @Override
    public LinkedList<SpriteObject> getObjects() {
        // Builds a new list of all stored objects in ID order.
        final int realSize = mBehaviorArray.length;

        LinkedList<SpriteObject> retObj = new LinkedList<SpriteObject>();

        for(int i = 0; i < realSize; i++) {
            if(mBehaviorArray[i] != null) {
                retObj.add(mBehaviorArray[i]);
            }
        }

        return retObj;
    }

    // ==================================
    @Override
    public LinkedList<SpriteObject> getObjectsByKey(int key) {

        final int realSize = mBehaviorArray.length;

        LinkedList<SpriteObject> retObj = new LinkedList<SpriteObject>();

        for(int i = 0; i < realSize; i++) {
            if(mBehaviorArray[i] != null) {
                // Matches on the public key field, which is a different field from the userId used
                // by getObjects(int).
                if(mBehaviorArray[i].key == key) {
                    retObj.add(mBehaviorArray[i]);
                }
            }
        }

        return retObj;
    }

    // ==================================
    @Override
    public LinkedList<SpriteObject> getObjectsByType(int type) {
        final int realSize = mBehaviorArray.length;

        LinkedList<SpriteObject> retObj = new LinkedList<SpriteObject>();

        for(int i = 0; i < realSize; i++) {
            if(mBehaviorArray[i] != null) {
                if(mBehaviorArray[i].getType() == type) {
                    retObj.add(mBehaviorArray[i]);
                }
            }
        }

        return retObj;
    }

}
