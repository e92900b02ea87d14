package com.symerex.openglen.utils;

public class MathUtils {

	public static final float TWO_PI = (float) (Math.PI * 2.0);

	/**
	 * The direction of the screen vector (x, y), with y pointing down, measured with y up, in
	 * radians in [0, 2π): (1, -1) gives π/4, as the game turns its headings: a heading a moves
	 * along (cos a, -sin a). The arguments are y first, then x. NaN input gives NaN.
	 */
	public static float angle(float y, float x) {
		double a = Math.atan2(-y, x);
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
	 * As angle(y, x) for the vector (v[offset], v[offset+1]). So a point at (cos a, -sin a) times
	 * a distance lies in the same direction as the vector.
	 */
	public static float angle(float[] v, int offset) {
		return angle(v[offset + 1], v[offset]);
	}
}
