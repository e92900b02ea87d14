/*
 * Base for collision shapes: each subclass keeps a type code, a bounds array and a position array,
 * and answers overlap tests against each concrete shape, so callers can choose a test from
 * getType. Setting a position or calling updated sets mUpdated. The static isCulled checks a
 * sprite's radius box, shifted by its anchor, against a screen rectangle.
 */
package com.symerex.gameengine.collision;

import com.symerex.openglen.objects.GLBlitObject;

public abstract class Bounds {

	public static final int NO_BOUNDS = 0;
	public static final int CIRCULAR_BOUNDS = 8192;
	public static final int CIRCULAR_DEPTH_BOUNDS = 8194;
	public static final int RECTANGULAR_BOUNDS = 8193;

	protected int mType;
	protected float[] mBounds;
	protected float[] mPosition;
	protected boolean mUpdated = true;

	public int getType() {
		return mType;
	}

	public float[] getBounds() {
		return mBounds;
	}

	public void updated() {
		mUpdated = true;
	}
	
	public void setPosition(float[] pos) {
		if (pos == null) {
			throw new IllegalArgumentException("Position is null.");
		}
		// The array is kept by reference, so later writes to it by the caller move these bounds
		// too.
		mPosition = pos;
		mUpdated = true;
	}
	
	public float[] getPosition() {
		return mPosition;
	}
	
	public abstract void rotate(int alpha, float angle);
	public abstract boolean isCircularInside(CircularBounds bounds);
	public abstract boolean isPointInside(float[] point, int alpha);
	public abstract boolean isRectangleInside(RectangleBounds bounds);
	public abstract boolean isSphereInside(CircularDepthBounds bounds);
	
	/**
	 * bounds holds x, y, width, height; the result is true when the sprite lies wholly outside on
	 * either axis.
	 */
	public static boolean isCulled(GLBlitObject object, int[] bounds, float spriteRadius) {
		// Horizontal anchor offset: bit 0x01 centers, bit 0x04 shifts right
		int zeroX = 0;
        if((object.mAnchor & 1)!=0)
        	zeroX = (int) (zeroX - (object.width / 2.0f));
        else if((object.mAnchor & 4)!=0)
        	zeroX = (int) (zeroX + (object.width / 2.0f));
		
		// Example: x 10, radius 5, no anchor, bounds x 20: the right edge 15 is below 20, so the
		// sprite is culled.
		if(object.position[0] + spriteRadius + zeroX < bounds[0] || object.position[0] - spriteRadius + zeroX > bounds[0]+bounds[2]) {
			return true;
        }
		// Vertical anchor offset: bit 0x10 subtracts half the height, bit 0x40 adds it
		int zeroY = 0;
		if((object.mAnchor & 0x10)!=0)
        	zeroY = (int) (zeroY - (object.height / 2.0f));
        else if((object.mAnchor & 0x40)!=0)
        	zeroY = (int) (zeroY + (object.height / 2.0f));
        if(object.position[1] + spriteRadius + zeroY < bounds[1] || object.position[1] - spriteRadius + zeroY > bounds[1]+bounds[3]) {
        	return true;
        }
		
		return false;
	}

}
