package com.symerex.gameengine.collision;

import java.util.LinkedList;

/**
 * Four corners, x and y pairs in pixels relative to the position, going round the shape. mBounds
 * holds the corners as given; rotate turns a copy of them, so each rotation is absolute. Without a
 * position the corners are screen coordinates. Edges and corners count as inside.
 */
public class RectangleBounds extends Bounds {

	private static final int CORNER_VALUES = 8;
	private static final float[] ORIGIN = {0, 0, 0};

	protected float[] mCorners = new float[CORNER_VALUES];
	protected float mAngle;

	// Scratch corners in screen coordinates, shared by the tests on this bounds.
	private final float[] mScreenCorners = new float[CORNER_VALUES];
	private final float[] mOtherCorners = new float[CORNER_VALUES];
	private final float[] mCentre = new float[2];

	public RectangleBounds(float[] position) {
		mType = RECTANGULAR_BOUNDS;
		mBounds = new float[CORNER_VALUES];
		setPosition(position);
	}

	/**
	 * A rectangle from its top left corner and size, e.g. (-16, -8, 32, 16) centres a 32 by 16
	 * rectangle on the position.
	 */
	public RectangleBounds(float x, float y, float width, float height) {
		mType = RECTANGULAR_BOUNDS;
		mBounds = new float[CORNER_VALUES];
		setFromWidth(x, y, width, height);
	}

	public RectangleBounds(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		mType = RECTANGULAR_BOUNDS;
		mBounds = new float[] {x0, y0, x1, y1, x2, y2, x3, y3};
		turnCorners();
	}

	/**
	 * The smallest upright rectangle, in screen coordinates, that holds every bounds of the list
	 * where they are now. Null entries are skipped; an empty list gives a zero sized rectangle at
	 * 0,0.
	 */
	public static RectangleBounds createBounds(LinkedList<Bounds> boundsList) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (Bounds b : boundsList) {
			if (b instanceof RectangleBounds) {
				RectangleBounds r = (RectangleBounds) b;
				float[] corners = r.toScreen(r.mCorners, r.mScreenCorners);
				for (int i = 0; i < CORNER_VALUES; i += 2) {
					minX = Math.min(minX, corners[i]);
					maxX = Math.max(maxX, corners[i]);
					minY = Math.min(minY, corners[i + 1]);
					maxY = Math.max(maxY, corners[i + 1]);
				}
			} else if (b instanceof CircularBounds) {
				CircularBounds c = (CircularBounds) b;
				float radius = c.mBounds[0];
				minX = Math.min(minX, c.getCenterX() - radius);
				maxX = Math.max(maxX, c.getCenterX() + radius);
				minY = Math.min(minY, c.getCenterY() - radius);
				maxY = Math.max(maxY, c.getCenterY() + radius);
			}
		}
		if (minX > maxX) {
			return new RectangleBounds(0, 0, 0, 0);
		}
		return new RectangleBounds(minX, minY, maxX - minX, maxY - minY);
	}

	/**
	 * Takes 8 corner values from values, starting at offset. The current rotation is kept.
	 */
	public void set(float[] values, int offset) {
		System.arraycopy(values, offset, mBounds, 0, CORNER_VALUES);
		turnCorners();
	}

	public void setFromWidth(float x, float y, float width, float height) {
		mBounds[0] = x;
		mBounds[1] = y;
		mBounds[2] = x + width;
		mBounds[3] = y;
		mBounds[4] = x + width;
		mBounds[5] = y + height;
		mBounds[6] = x;
		mBounds[7] = y + height;
		turnCorners();
	}

	/**
	 * Turns the corners by angle radians about the position. Only z (alpha 2) turns flat bounds;
	 * other axes leave them as they are.
	 */
	@Override
	public void rotate(int alpha, float angle) {
		if (alpha == 2) {
			mAngle = angle;
			turnCorners();
		}
	}

	@Override
	public boolean isPointInside(float[] point, int alpha) {
		float[] corners = toScreen(mCorners, mScreenCorners);
		return !isSeparated(corners, CORNER_VALUES, point, 2) && !isSeparated(point, 2, corners, CORNER_VALUES);
	}

	@Override
	public boolean isCircularInside(CircularBounds bounds) {
		return touchesCircle(bounds.getCenterX(), bounds.getCenterY(), bounds.mBounds[0]);
	}

	@Override
	public boolean isRectangleInside(RectangleBounds bounds) {
		float[] corners = toScreen(mCorners, mScreenCorners);
		float[] other = bounds.toScreen(bounds.mCorners, mOtherCorners);
		return !isSeparated(corners, CORNER_VALUES, other, CORNER_VALUES)
				&& !isSeparated(other, CORNER_VALUES, corners, CORNER_VALUES);
	}

	@Override
	public boolean isSphereInside(CircularDepthBounds bounds) {
		return touchesCircle(bounds.getCenterX(), bounds.getCenterY(), bounds.mBounds[0])
				&& CircularDepthBounds.isZAxisColliding(bounds, mPosition != null ? mPosition : ORIGIN);
	}

	private void turnCorners() {
		float cos = (float) Math.cos(mAngle);
		float sin = (float) Math.sin(mAngle);
		for (int i = 0; i < CORNER_VALUES; i += 2) {
			float x = mBounds[i];
			float y = mBounds[i + 1];
			mCorners[i] = x * cos - y * sin;
			mCorners[i + 1] = x * sin + y * cos;
		}
		mUpdated = true;
	}

	private float[] toScreen(float[] corners, float[] out) {
		float px = 0, py = 0;
		if (mPosition != null) {
			px = mPosition[0];
			py = mPosition[1];
		}
		for (int i = 0; i < CORNER_VALUES; i += 2) {
			out[i] = corners[i] + px;
			out[i + 1] = corners[i + 1] + py;
		}
		return out;
	}

	private boolean touchesCircle(float cx, float cy, float radius) {
		float[] corners = toScreen(mCorners, mScreenCorners);
		float[] centre = mCentre;
		centre[0] = cx;
		centre[1] = cy;
		if (!isSeparated(corners, CORNER_VALUES, centre, 2) && !isSeparated(centre, 2, corners, CORNER_VALUES)) {
			return true;
		}
		// Outside the shape: the circle touches it when an edge comes within the radius.
		for (int i = 0; i < CORNER_VALUES; i += 2) {
			int j = (i + 2) % CORNER_VALUES;
			if (distanceToEdgeSquared(cx, cy, corners[i], corners[i + 1], corners[j], corners[j + 1]) <= radius * radius) {
				return true;
			}
		}
		return false;
	}

	private static float distanceToEdgeSquared(float px, float py, float ax, float ay, float bx, float by) {
		float ex = bx - ax;
		float ey = by - ay;
		float lengthSquared = ex * ex + ey * ey;
		float t = 0;
		if (lengthSquared > 0) {
			t = ((px - ax) * ex + (py - ay) * ey) / lengthSquared;
			t = Math.max(0, Math.min(1, t));
		}
		float dx = ax + t * ex - px;
		float dy = ay + t * ey - py;
		return dx * dx + dy * dy;
	}

	/**
	 * Separating axis test: true when a line along one of a's edges, or along x or y, has all of a
	 * on one side and all of b on the other. Both shapes are convex point lists of count values.
	 */
	private static boolean isSeparated(float[] a, int aCount, float[] b, int bCount) {
		if (isSeparatedOn(1, 0, a, aCount, b, bCount) || isSeparatedOn(0, 1, a, aCount, b, bCount)) {
			return true;
		}
		for (int i = 0; i < aCount; i += 2) {
			int j = (i + 2) % aCount;
			float nx = a[i + 1] - a[j + 1];
			float ny = a[j] - a[i];
			if ((nx != 0 || ny != 0) && isSeparatedOn(nx, ny, a, aCount, b, bCount)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSeparatedOn(float nx, float ny, float[] a, int aCount, float[] b, int bCount) {
		float aMin = Float.MAX_VALUE, aMax = -Float.MAX_VALUE;
		for (int i = 0; i < aCount; i += 2) {
			float d = a[i] * nx + a[i + 1] * ny;
			aMin = Math.min(aMin, d);
			aMax = Math.max(aMax, d);
		}
		float bMin = Float.MAX_VALUE, bMax = -Float.MAX_VALUE;
		for (int i = 0; i < bCount; i += 2) {
			float d = b[i] * nx + b[i + 1] * ny;
			bMin = Math.min(bMin, d);
			bMax = Math.max(bMax, d);
		}
		return aMax < bMin || bMax < aMin;
	}

}
