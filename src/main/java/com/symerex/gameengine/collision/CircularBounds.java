package com.symerex.gameengine.collision;

/**
 * A circle; mBounds[0] is the radius in pixels. Its centre is the position plus an offset, and
 * rotate turns the offset about the position. Touching circles count as colliding.
 */
public class CircularBounds extends Bounds {

	protected float[] mOffset = new float[2];
	protected float[] mTurnedOffset = new float[2];

	public CircularBounds(float radius) {
		mType = CIRCULAR_BOUNDS;
		mBounds = new float[] {radius};
	}

	public CircularBounds(float[] position, float radius, float xOffset, float yOffset) {
		this(radius);
		mOffset[0] = xOffset;
		mOffset[1] = yOffset;
		mTurnedOffset[0] = xOffset;
		mTurnedOffset[1] = yOffset;
		setPosition(position);
	}

	/**
	 * Turns the offset by angle radians from its unturned direction. Only z (alpha 2) turns a
	 * circle.
	 */
	@Override
	public void rotate(int alpha, float angle) {
		if (alpha == 2) {
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);
			mTurnedOffset[0] = mOffset[0] * cos - mOffset[1] * sin;
			mTurnedOffset[1] = mOffset[0] * sin + mOffset[1] * cos;
			mUpdated = true;
		}
	}

	@Override
	public boolean isPointInside(float[] point, int alpha) {
		float dx = point[0] - getCenterX();
		float dy = point[1] - getCenterY();
		return dx * dx + dy * dy <= mBounds[0] * mBounds[0];
	}

	@Override
	public boolean isCircularInside(CircularBounds bounds) {
		return touchesCircle(bounds);
	}

	@Override
	public boolean isRectangleInside(RectangleBounds bounds) {
		return bounds.isCircularInside(this);
	}

	/**
	 * The circles must touch and the z values must lie within the sphere's depth.
	 */
	@Override
	public boolean isSphereInside(CircularDepthBounds bounds) {
		return touchesCircle(bounds) && CircularDepthBounds.isZAxisColliding(bounds, mPosition);
	}

	float getCenterX() {
		return mPosition[0] + mTurnedOffset[0];
	}

	float getCenterY() {
		return mPosition[1] + mTurnedOffset[1];
	}

	private boolean touchesCircle(CircularBounds bounds) {
		float dx = bounds.getCenterX() - getCenterX();
		float dy = bounds.getCenterY() - getCenterY();
		float reach = mBounds[0] + bounds.mBounds[0];
		return dx * dx + dy * dy <= reach * reach;
	}

}
