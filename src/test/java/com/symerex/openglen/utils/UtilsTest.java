/*
 * Checks small numeric helpers against values worked out by hand: the angle conventions of
 * MathUtils, column-major matrix products and Euler rotations, power-of-two rounding, and how
 * Velocity3 starts again after being brought to zero.
 */
package com.symerex.openglen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.openglen.geometry.Velocity3;

import org.junit.Test;

public class UtilsTest {

	private static final float EPS = 1e-5f;
	private static final float PI = (float) Math.PI;

	@Test
	public void angleTakesScreenYFirstMeasuresYUpAndCoversEveryQuadrantInZeroToTwoPi() {
		// The first argument is screen y, pointing down, and the second is x: (0, 1) gives 0, and
		// y -1, which is up, gives π/2.
		assertEquals(0f, MathUtils.angle(0f, 1f), EPS);
		assertEquals(PI / 2, MathUtils.angle(-1f, 0f), EPS);
		assertEquals(PI, MathUtils.angle(0f, -1f), EPS);
		assertEquals(3 * PI / 2, MathUtils.angle(1f, 0f), EPS);
		// y 1 and x 1 lie below and to the right, an eighth of a turn short of a full turn.
		assertEquals(7 * PI / 4, MathUtils.angle(1f, 1f), EPS);
		// A tiny negative angle must not round up to 2π.
		float a = MathUtils.angle(1e-8f, 1f);
		assertTrue(a >= 0f && a < MathUtils.TWO_PI);
	}

	@Test
	public void arrayAngleMeasuresYUpSoAPushAlongCosMinusSinFollowsTheVector() {
		// The array holds x then y, with y pointing down, so (1, -1) is up and to the right: π/4.
		assertEquals(PI / 4, MathUtils.angle(new float[]{1f, -1f}, 0), EPS);
		// The GravityObject push: (cos a, -sin a) times the length gives the vector back.
		float a = MathUtils.angle(new float[]{9f, 3f, 4f}, 1);
		assertEquals(3f, (float) Math.cos(a) * 5f, 1e-4f);
		assertEquals(4f, -(float) Math.sin(a) * 5f, 1e-4f);
	}

	@Test
	public void translateThenRotateMovesAPointLikeTheParticleMatrix() {
		float[] t = new float[16];
		float[] r = new float[16];
		float[] m = new float[16];
		Matrix.setIdentityM(t, 0);
		Matrix.translateM(t, 0, 1f, 2f, 3f);
		Matrix.setRotateEulerRadians(r, 0, new float[]{0f, 0f, PI / 2}, 0);
		// The product applies r first and t second to a column vector: (1, 0, 0) turns to (0, 1,
		// 0), then moves to (1, 3, 3).
		Matrix.mul4(t, r, m);
		// (1, 0, 0, 1) is turned onto the y axis and then moved: column 0 plus column 3.
		float[] p = new float[4];
		for (int i = 0; i < 4; i++) {
			// Column-major: m[i] is column 0 and m[12 + i] is the translation column.
			p[i] = m[i] + m[12 + i];
		}
		assertArrayEquals(new float[]{1f, 3f, 3f, 1f}, p, EPS);
	}

	@Test
	public void eulerRotationIsXThenYThenZProduct() {
		float[] rx = new float[16], ry = new float[16], rz = new float[16];
		float[] xy = new float[16], xyz = new float[16], euler = new float[16];
		Matrix.setRotateEulerRadians(rx, 0, new float[]{0.3f, 0f, 0f}, 0);
		Matrix.setRotateEulerRadians(ry, 0, new float[]{0f, 0.5f, 0f}, 0);
		Matrix.setRotateEulerRadians(rz, 0, new float[]{0f, 0f, 0.7f}, 0);
		Matrix.mul4(rx, ry, xy);
		Matrix.mul4(xy, rz, xyz);
		Matrix.setRotateEulerRadians(euler, 0, new float[]{0.3f, 0.5f, 0.7f}, 0);
		// The Euler matrix equals Rx times Ry times Rz.
		assertArrayEquals(xyz, euler, EPS);
		// Positive x turns y toward z.
		assertEquals((float) Math.sin(0.3), rx[6], EPS);
	}

	@Test
	public void toPOTRoundsUpToAPowerOfTwo() {
		// 0 rounds up to 1, exact powers stay as they are, and 450 goes to 512.
		assertEquals(1, JavaUtils.toPOT(0));
		assertEquals(1, JavaUtils.toPOT(1));
		assertEquals(8, JavaUtils.toPOT(5));
		assertEquals(8, JavaUtils.toPOT(8));
		assertEquals(512, JavaUtils.toPOT(450));
	}

	@Test
	public void aVelocityBroughtToRestStartsAgainFromZero() {
		Velocity3 velocity = new Velocity3();
		velocity.setFromVector(new float[]{3f, 4f, 0f});
		// The opposite of the velocity stops it.
		velocity.addVector(new float[]{-3f, -4f, 0f});
		velocity.addVector(new float[]{1f, 0f, 0f});
		float[] out = new float[3];
		Velocity3.setToVector(velocity, out);
		// After passing through zero, the new push alone sets the velocity to (1, 0, 0), with no
		// NaN left over from a zero length.
		assertArrayEquals(new float[]{1f, 0f, 0f}, out, EPS);
	}
}
