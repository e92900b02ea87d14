/*
 * Keeps one fixed-size pool of Behavior instances for each integer type, all created up front by
 * reflection in createPool. getBehavior hands out the next free instance of a type, and
 * releaseBehavior returns an instance to the pool chosen by its getType(). Each pool works as a
 * stack whose free and lease indexes move in step. createPool must run for a type before instances
 * of that type are requested or released.
 */
package com.symerex.gameengine.behavior.implementation;

import com.symerex.gameengine.behavior.Behavior;
import com.symerex.gameengine.behavior.BehaviorFactory;

import java.util.Hashtable;

/**
 * Implementation of method used by BehaviorFactory
 */
public class BehaviorFactoryImplementation implements BehaviorFactory {
	
	/**
	 * List of all BehaviorPools, with types as key, used to get faster access to pools by types.
	 */
	Hashtable<Integer, BehaviorPool> mTypeList = new Hashtable<Integer, BehaviorPool>();

    @Override
    public Behavior getBehavior(int type) {

        BehaviorPool pool = null;
			
		pool = mTypeList.get(type);

        // A pool's size is fixed at creation; once every instance is out, this throws
        // IllegalArgumentException.
        return pool.getBehaviorObject();
    }

	/**
	 * Returns a Behavior-subclass object to the free list.
	 */
    @Override
	public void releaseBehavior(Behavior object) {
		BehaviorPool pool = null;
		
		// The pool is chosen by the object's own getType(), not by where it was obtained.
		pool = mTypeList.get(object.getType());
		
		if(pool == null) {
			throw new IllegalArgumentException("No pool for type: "+object.getType());
		}
		
		pool.releaseBehaviorObject(object);
	}

    @Override
	public void createPool(int count, int type, String classname) {
		// A count of 0 is accepted and gives a pool whose every getBehavior call throws.
		if(count < 0) {
			throw new IllegalArgumentException("Invalid object count for pool: "+ count);
		}
		
		if(classname == null) {
			throw new IllegalArgumentException("Behavior classname to create is null");
		}
		
		// Only one pool may exist per type; a second createPool for the same type throws.
		BehaviorPool pool = mTypeList.get(type);

		if(pool != null) {
			throw new IllegalArgumentException("Already called createPool for type: "+ type);
		}

		pool = new BehaviorPool(count, type, classname);
		
		mTypeList.put(type, pool);
	}

    /**
     * Will create a new instance of an behavior subclass, using reflection.
     */
    @Override
    public Behavior createBehavior(String classname, String behaviorFile) {

        Behavior obj;

        try {
            Class<?> objClass = Class.forName(classname);
            // The class needs an accessible no-argument constructor; reflection failures, and a
            // class that is not a Behavior, are rethrown as IllegalArgumentException.
            obj = (Behavior) objClass.newInstance();
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);
        }

        return obj;
    }


	protected class BehaviorPool {
		protected Behavior[] mFreeObjects;
	    protected Behavior[] mLeaseObjects;
	    
	    /**
	     * mFreeIndex is the next free slot to hand out, and the free slots below it are null;
	     * mLeaseIndex counts the objects currently leased.
	     */
	    protected int mFreeIndex = 0;
	    protected int mLeaseIndex = 0;
	    protected int mObjectCount = 0;
	    
	    protected BehaviorPool(int count, int type, String classname) {
	        mFreeObjects = new Behavior[count];        
	        mLeaseObjects = new Behavior[count];
	        
	        mObjectCount = count;	        

	        for(int i = 0; i < count; i++) {
	        	mFreeObjects[i] = createBehavior(classname, null);
	        }
	    }
        /**
         * With a count of 2, the first call returns mFreeObjects[0], nulls that slot, stores the
         * object in mLeaseObjects[0] and leaves both indexes at 1.
         */
        public Behavior getBehaviorObject() {

            if( this.mFreeIndex >= this.mObjectCount ) {
                throw new IllegalArgumentException("No free objects in pool.");
            }

            final Behavior obj = mFreeObjects[this.mFreeIndex];

            if(obj == null) {
                throw new IllegalArgumentException("Behavior object in free list is null");
            }

            mFreeObjects[this.mFreeIndex++] = null;

            mLeaseObjects[this.mLeaseIndex++] = obj;

            return obj;
        }

		/**
		 * Stores the returned object just below mFreeIndex and clears the top lease slot,
		 * whichever object was leased there. Releases must not outnumber gets: at mFreeIndex 0 the
		 * pre-decrement gives -1, and the array access throws.
		 */
		public void releaseBehaviorObject(Behavior object) {

            this.mFreeObjects[--this.mFreeIndex] = object;

            this.mLeaseObjects[--this.mLeaseIndex] = null;

		}
		
	}
}
