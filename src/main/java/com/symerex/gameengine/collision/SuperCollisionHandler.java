package com.symerex.gameengine.collision;

import com.symerex.gameengine.GameInator;
import com.symerex.gameengine.objects.SpriteObject;

/**
 * Only cross-pool pairs are tested; objects in the same pool never collide with each other.
 */
public class SuperCollisionHandler implements CollisionHandler {

	int mCount;
	SpriteObject[] mPool1, mPool2;
	int mPool1Index, mPool2Index;

	
	@Override
	public void init(int num) {
		if (num <= 0) {
			throw new IllegalArgumentException("Invalid count: " + num);
		}
		mCount = num;
		mPool1 = new SpriteObject[mCount];
		mPool2 = new SpriteObject[mCount];
	}

	@Override
	public void add(SpriteObject object, int pool) {
		object.mBounds.updated();
		switch (pool) {
		case POOL1:
			// At most init's count adds per pool between checkCollision calls; one more overflows
			// the array.
			mPool1[mPool1Index] = object;
			object.setPoolIndex(mPool1Index++);
			break;
		case POOL2:
			mPool2[mPool2Index] = object;
			object.setPoolIndex(mPool2Index++);
			break;
		default:
			throw new IllegalArgumentException("Invalid pool number: " + pool);
		}
		object.setCollisionPool(pool);
	}

	@Override
	public void remove(SpriteObject object) {
		switch (object.getCollisionPool()) {
		case POOL1:
			// Nulls the slot instead of compacting, so other objects' pool indexes stay valid;
			// checkCollision skips nulls. A slot that another object took since this one was
			// added, after checkCollision emptied the pools, is left to it.
			if (mPool1[object.getPoolIndex()] == object)
				mPool1[object.getPoolIndex()] = null;
			break;
		case POOL2:
			if (mPool2[object.getPoolIndex()] == object)
				mPool2[object.getPoolIndex()] = null;
			break;
		default:
			throw new IllegalArgumentException("Object has invalid pool number: " + object.getCollisionPool());
		}
	}

	@Override
	public void checkCollision(GameInator game, int delta) {
		for (int x=0; x<mPool2Index; x++) {
			SpriteObject pool2Object = mPool2[x];
			if (pool2Object != null) {
				Bounds pool2Bounds = pool2Object.mBounds;
				for (int y=0; y<mPool1Index; y++) {
					SpriteObject pool1Object = mPool1[y];
					if(pool1Object != null) {
						Bounds pool1Bounds = pool1Object.mBounds;
						// pool2Bounds's type picks which test pool1Bounds runs; any other type is never tested.
						switch (pool2Bounds.getType()) {
						case Bounds.CIRCULAR_BOUNDS:
							if (pool1Bounds.isCircularInside((CircularBounds) pool2Bounds)) {
								// Both sides are notified, and either collide call may remove
								// objects.
								pool2Object.collide(game, pool1Object);
								pool1Object.collide(game, pool2Object);
							}
							break;
						case Bounds.RECTANGULAR_BOUNDS:
							if (pool1Bounds.isRectangleInside((RectangleBounds) pool2Bounds)) {
								pool2Object.collide(game, pool1Object);
								pool1Object.collide(game, pool2Object);
							}
							break;
						case Bounds.CIRCULAR_DEPTH_BOUNDS:
							if (pool1Bounds.isSphereInside((CircularDepthBounds) pool2Bounds)) {
								pool2Object.collide(game, pool1Object);
								pool1Object.collide(game, pool2Object);
							}
							break;
						}
						pool2Object = mPool2[x];	//update the object that we're comparing to
						if(pool2Object==null) {	//make sure the object we're comparing hasn't been removed, break if it was.
							break;
						}
					}
				}
			}
		}
		for (int x=0; x<mPool1Index; x++) {
		}
		// Empties both pools, so objects must be added again before the next check.
		mPool1Index = 0;
		mPool2Index = 0;
	}

}
