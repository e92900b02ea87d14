package com.symerex.openglen.utils;

/**
 * 4x4 matrices stored column-major in float arrays, as OpenGL reads them: element (row r,
 * column c) is at offset + c * 4 + r.
 */
public class Matrix {

	/** Shared scratch matrix; calls that use it must not interleave. */
	public static final float[] temp = new float[16];
	/** Second shared scratch matrix, same rule as temp. */
	public static final float[] destination = new float[16];

	public static void setIdentityM(float[] m, int offset) {
		for (int i = 0; i < 16; i++) {
			m[offset + i] = 0;
		}
		m[offset] = 1;
		m[offset + 5] = 1;
		m[offset + 10] = 1;
		m[offset + 15] = 1;
	}

	/**
	 * Multiplies m in place by a translation on the right, so the translation applies before m.
	 * On the identity this just sets the translation column.
	 */
	public static void translateM(float[] m, int offset, float x, float y, float z) {
		for (int r = 0; r < 4; r++) {
			m[offset + 12 + r] += m[offset + r] * x + m[offset + 4 + r] * y + m[offset + 8 + r] * z;
		}
	}

	/**
	 * Sets m to the rotation Rx * Ry * Rz for the x, y and z angles (radians) at anglesOffset, so
	 * a vector is turned about z first, then y, then x. Positive z turns the x axis toward y.
	 */
	public static void setRotateEulerRadians(float[] m, int offset, float[] angles, int anglesOffset) {
		float cx = (float) Math.cos(angles[anglesOffset]);
		float sx = (float) Math.sin(angles[anglesOffset]);
		float cy = (float) Math.cos(angles[anglesOffset + 1]);
		float sy = (float) Math.sin(angles[anglesOffset + 1]);
		float cz = (float) Math.cos(angles[anglesOffset + 2]);
		float sz = (float) Math.sin(angles[anglesOffset + 2]);

		m[offset] = cy * cz;
		m[offset + 1] = sx * sy * cz + cx * sz;
		m[offset + 2] = sx * sz - cx * sy * cz;
		m[offset + 3] = 0;

		m[offset + 4] = -cy * sz;
		m[offset + 5] = cx * cz - sx * sy * sz;
		m[offset + 6] = cx * sy * sz + sx * cz;
		m[offset + 7] = 0;

		m[offset + 8] = sy;
		m[offset + 9] = -sx * cy;
		m[offset + 10] = cx * cy;
		m[offset + 11] = 0;

		m[offset + 12] = 0;
		m[offset + 13] = 0;
		m[offset + 14] = 0;
		m[offset + 15] = 1;
	}

	/**
	 * result = a * b. result must not be a or b.
	 */
	public static void mul4(float[] a, float[] b, float[] result) {
		for (int c = 0; c < 4; c++) {
			for (int r = 0; r < 4; r++) {
				result[c * 4 + r] = a[r] * b[c * 4]
					+ a[4 + r] * b[c * 4 + 1]
					+ a[8 + r] * b[c * 4 + 2]
					+ a[12 + r] * b[c * 4 + 3];
			}
		}
	}
}
