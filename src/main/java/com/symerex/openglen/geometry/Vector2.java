package com.symerex.openglen.geometry;

/**
 * Static helpers on two-dimensional vectors held in float arrays (x, y).
 */
public class Vector2
{
	public static float length(float[] v, int offset)
	{
		float x = v[offset];
		float y = v[offset + 1];
		return (float)Math.sqrt(x * x + y * y);
	}

	/**
	 * Rotates (x, y) of in by angle radians into out, counter-clockwise as in Velocity3: (1,0)
	 * turned by pi/2 gives (0,1). in and out may be the same array.
	 */
	public static void rotateZAxis(float[] in, float[] out, float angle)
	{
		rotateZAxis(in, 0, out, 0, angle);
	}

	/**
	 * As rotateZAxis(in, out, angle) with offsets; the ranges may overlap in one array.
	 */
	public static void rotateZAxis(float[] in, int inOffset, float[] out, int outOffset, float angle)
	{
		float sin = (float)Math.sin(angle);
		float cos = (float)Math.cos(angle);
		float x = in[inOffset];
		float y = in[inOffset + 1];
		out[outOffset] = x * cos - y * sin;
		out[outOffset + 1] = x * sin + y * cos;
	}

	/**
	 * Writes the difference a - b into out.
	 */
	public static void set(float[] a, float[] b, float[] out)
	{
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
	}
}
