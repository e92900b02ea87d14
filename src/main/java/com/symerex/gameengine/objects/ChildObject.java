/*
 * A sprite that follows a parent sprite: before each frame's normal sprite behavior it copies the
 * parent's current position, scale and rotation into its own sprite values. An offset given to
 * setOffset is stored in its own array and also in slots 4 to 6 of the position array.
 */
package com.symerex.gameengine.objects;

import com.symerex.gameengine.GameInator;

public class ChildObject extends SpriteObject {
	protected SpriteObject mParent;
	protected float[] mOffset = new float[3];
	
	public ChildObject() {
		mType = GameInatorObjID.CHILD_OBJECT_ID;
	}
	
	public void setParent(SpriteObject parent) {
		mParent = parent;
	}
	
	public void setOffset(float x, float y, float z) {
		mOffset[0] = x;
		mOffset[1] = y;
		mOffset[2] = z;
		// Position slots 4 to 6 receive the offset as well. getOffset returns the live offset
		// array itself.
		position[4] = x;
		position[5] = y;
		position[6] = z;
	}
	
	public float[] getOffset() {
		return mOffset;
	}

	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#initBehavior(com.symerex.gameengine.GameInator)
	 */
	@Override
	public void initBehavior(GameInator gameInator) {
		super.initBehavior(gameInator);
	}

	
	/* (non-Javadoc)
	 * @see com.symerex.gameengine.objects.SpriteObject#doBehavior(com.symerex.gameengine.GameInator, float)
	 */
	@Override
	public void doBehavior(GameInator gameInator, float frameTime) {
		updatePosition();
		super.doBehavior(gameInator, frameTime);
	}


	/**
	 * Without a parent nothing is copied, so the sprite keeps whatever position, scale and
	 * rotation it already has.
	 */
	protected void updatePosition() {
		if (null != mParent) {
			spritePos[0] = mParent.position[0];
			spritePos[1] = mParent.position[1];
			spritePos[2] = mParent.position[2];
			spriteScale[0] = mParent.scale[0];
			spriteScale[1] = mParent.scale[1];
			spriteScale[2] = mParent.scale[2];
			spriteRotation[0] = mParent.rotation[0];
			spriteRotation[1] = mParent.rotation[1];
			spriteRotation[2] = mParent.rotation[2];
		}
	}
}
