package com.symerex.openglen.geometry;

/**
 * Three-dimensional vector (x, y, z) with static helpers on float arrays.
 */
public class Vector3
{
	public float[] values = new float[3];

	public Vector3()
	{
	}

	public void set(float x, float y, float z)
	{
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	public float length()
	{
		return length(values, 0);
	}

	public static float length(float[] v, int offset)
	{
		float x = v[offset];
		float y = v[offset + 1];
		float z = v[offset + 2];
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Scales the vector to length 1. A zero vector has no direction and stays zero.
	 */
	public void normalize()
	{
		float len = length();
		if(len != 0.0f)
		{
			values[0] /= len;
			values[1] /= len;
			values[2] /= len;
		}
	}

	/**
	 * Scales (x, y) at offset to length 1 in place; z is not touched. A zero vector stays zero.
	 */
	public static void normalize2D(float[] v, int offset)
	{
		float len = Vector2.length(v, offset);
		if(len != 0.0f)
		{
			v[offset] /= len;
			v[offset + 1] /= len;
		}
	}

	public void mult(float factor)
	{
		values[0] *= factor;
		values[1] *= factor;
		values[2] *= factor;
	}

	/**
	 * Writes a + b into out, which may be a or b.
	 */
	public static void add(float[] a, float[] b, float[] out)
	{
		out[0] = a[0] + b[0];
		out[1] = a[1] + b[1];
		out[2] = a[2] + b[2];
	}

	public static void clear(float[] v)
	{
		for(int i = 0; i < v.length; i++)
		{
			v[i] = 0.0f;
		}
	}

	/**
	 * Rotates the vector about the z axis by angle radians into out, which gets x, y and z. The
	 * vector itself is unchanged.
	 */
	public void rotateZAxis(float angle, float[] out)
	{
		Vector2.rotateZAxis(values, 0, out, 0, angle);
		out[2] = values[2];
	}
}
