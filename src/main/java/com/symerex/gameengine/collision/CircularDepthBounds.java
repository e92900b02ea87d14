/*
 * Circular bounds with an extra depth along z, which the positional constructor sets equal to the
 * radius; the type reports itself as CIRCULAR_DEPTH_BOUNDS.
 */
package com.symerex.gameengine.collision;

public class CircularDepthBounds extends CircularBounds {

	public static final int RADIUS_INDEX = 0;
	private float mDepth;

	public CircularDepthBounds(float radius) {
		super(radius);
		mType = CIRCULAR_DEPTH_BOUNDS;
		
	}

	public CircularDepthBounds(float[] position, float radius, float xOffset, float yOffset) {
		super(position, radius, xOffset, yOffset);
		mDepth = radius;
		mType = CIRCULAR_DEPTH_BOUNDS;
	}
	
	public boolean isPointInside(float[] point, int alpha) {
		throw new IllegalArgumentException("Not implemented");
	}

	public boolean isCircularInside(CircularBounds bounds) {
		// Hands the test to the other shape's isSphereInside, so each pair's math lives in one
		// class.
		return bounds.isSphereInside(this);
	}

	public boolean isRectangleInside(RectangleBounds bounds) {
		return bounds.isSphereInside(this);
	}
	
	public void rotate(int alpha, float angle) {
		
	}
	
	public float getDepth() {
		return this.mDepth;
	}
	
	protected final static boolean isZAxisColliding(CircularDepthBounds sphere, float[] position) {
		// Example: sphere z 5, depth 3, point z 9: a distance of 4 exceeds 3, so there is no
		// collision; a distance equal to the depth still collides.
		float zdist = position[2] - sphere.mPosition[2];
		if(Math.abs(zdist) > sphere.getDepth()) {
			return false;
		}
		return true;
	}
	
}
