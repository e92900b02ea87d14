package com.symerex.openglen.utils;

public class MathUtils {

	public static final float TWO_PI = (float) (Math.PI * 2.0);

	/**
	 * The direction of (x, y) in radians, in [0, 2π). The arguments are y first, then x, as in
	 * Math.atan2. NaN input gives NaN.
	 */
	public static float angle(float y, float x) {
		double a = Math.atan2(y, x);
		if (a < 0) {
			a += Math.PI * 2.0;
		}
		float result = (float) a;
		// A tiny negative angle rounds up to 2π in float; that direction is 0.
		if (result >= TWO_PI) {
			result = 0;
		}
		return result;
	}

	/**
	 * The direction of the screen vector (v[offset], v[offset+1]), with y pointing down, measured
	 * with y up: (1, -1) gives π/4. So a point at (cos a, -sin a) times a distance lies in the
	 * same direction as the vector.
	 */
	public static float angle(float[] v, int offset) {
		return angle(-v[offset + 1], v[offset]);
	}
}
