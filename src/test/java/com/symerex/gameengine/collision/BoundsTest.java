/*
 * Checks the collision bounds: overlap tests between rectangles, circles and spheres agree
 * whichever side asks, rotation is set rather than added, point tests follow a shared position
 * array or fixed screen coordinates, anchors shift the cull test, and a list of bounds merges into
 * one rectangle. Bounds keep the position array they are given, so the tests move an object by
 * writing into that array and test again without rebuilding.
 */
package com.symerex.gameengine.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;

import org.junit.Test;

import com.symerex.openglen.objects.GLBlitObject;

public class BoundsTest {

	/**
	 * π/4 radians, the 45-degree turn the rotation test uses.
	 */
	private static final float QUARTER_TURN = (float) (Math.PI / 4);

	/** A 20 by 20 square centred on the position, in the definition's corner order. */
	private static RectangleBounds square(float[] position) {
		RectangleBounds r = new RectangleBounds(position);
		// Offset 1 skips the leading 99; the eight values are the corners (-10,-10), (10,-10),
		// (10,10) and (-10,10).
		r.set(new float[] {99, -10, -10, 10, -10, 10, 10, -10, 10}, 1);
		return r;
	}

	@Test
	public void rectangleAndCircleAgreeInBothDirections() {
		RectangleBounds r = square(new float[] {0, 0, 0});
		float[] circlePos = {0, 0, 0};
		CircularBounds c = new CircularBounds(circlePos, 5, 0, 0);
		// Half-width 10 plus radius 5 reaches 15 along x, so 14 hits and 16 misses. Diagonally the
		// nearest corner is (10,10): (13,13) is about 4.2 from it, a hit, and (14,14) about 5.7, a
		// miss.
		float[][] cases = {{14, 0}, {16, 0}, {13, 13}, {14, 14}, {0, 0}};
		boolean[] expected = {true, false, true, false, true};
		for (int i = 0; i < cases.length; i++) {
			circlePos[0] = cases[i][0];
			circlePos[1] = cases[i][1];
			assertEquals("case " + i, expected[i], r.isCircularInside(c));
			assertEquals("case " + i, expected[i], c.isRectangleInside(r));
		}
		// The offset moves the circle: 16 is out of reach, unless its centre is pulled back by 2.
		circlePos[0] = 16;
		circlePos[1] = 0;
		// The offset puts the centre at 14, within the 15 reach.
		assertTrue(r.isCircularInside(new CircularBounds(circlePos, 5, -2, 0)));
	}

	@Test
	public void rotationIsAbsoluteAndReachesTheCorners() {
		RectangleBounds r = square(new float[] {0, 0, 0});
		RectangleBounds other = new RectangleBounds(new float[] {26, 0, 0});
		other.set(r.getBounds(), 0);
		// other spans 16 to 36 along x, r only up to 10.
		assertFalse(r.isRectangleInside(other));
		// Turned by 45 degrees the corner reaches 14.1 along x, the other square starts at 16.
		r.rotate(2, QUARTER_TURN);
		// A second call still leaves 45 degrees, so rotation replaces the angle instead of adding
		// to it.
		r.rotate(2, QUARTER_TURN);
		// The turned square's corners reach about 14.1 on the axes, so a diamond: (12,12) is past
		// its edge, (14,0) inside.
		assertFalse(r.isPointInside(new float[] {12, 12}, 0));
		assertTrue(r.isPointInside(new float[] {14, 0}, 0));
		assertFalse(r.isRectangleInside(other));
		other.rotate(2, QUARTER_TURN);
		// Turned too, other's corner reaches 26 - 14.1 = 11.9, inside r's reach of 14.1.
		assertTrue(r.isRectangleInside(other));
		assertTrue(other.isRectangleInside(r));
		r.rotate(2, 0);
		assertTrue(r.isPointInside(new float[] {9, 9}, 0));
		assertFalse(r.isPointInside(new float[] {14, 0}, 0));
	}

	@Test
	public void pointTestFollowsThePositionArrayOrTheScreenWithoutOne() {
		float[] pos = {100, 50, 0};
		RectangleBounds r = new RectangleBounds(pos);
		// Relative to the position: x 90 to 110 and y 45 to 55 at (100, 50).
		r.setFromWidth(-10, -5, 20, 10);
		assertTrue(r.isPointInside(new float[] {110, 55}, 0));
		pos[0] = 200;
		assertFalse(r.isPointInside(new float[] {110, 55}, 0));
		// After the write x spans 190 to 210.
		assertTrue(r.isPointInside(new float[] {195, 46}, 0));

		RectangleBounds screen = new RectangleBounds(0, 40, 800, 100);
		assertTrue(screen.isPointInside(new float[] {400, 140}, 0));
		// Without a position the rectangle is in screen units, y 40 to 140, and the edge 140
		// itself still counts.
		assertFalse(screen.isPointInside(new float[] {400, 141}, 0));

		// The offset puts the centre at (200, 30): (200, 22) is 8 away, (200, 45) 15.
		CircularBounds c = new CircularBounds(pos, 10, 0, -20);
		assertTrue(c.isPointInside(new float[] {200, 22}, 0));
		assertFalse(c.isPointInside(new float[] {200, 45}, 0));
	}

	@Test
	public void spheresAlsoNeedTheZDistanceWithinTheirDepth() {
		float[] spherePos = {0, 0, 5};
		CircularDepthBounds sphere = new CircularDepthBounds(spherePos, 5, 0, 0);
		RectangleBounds r = square(new float[] {10, 0, 0});
		CircularBounds c = new CircularBounds(new float[] {8, 0, 0}, 5, 0, 0);
		// The sphere sits 5 above z 0, exactly its radius, and that still counts.
		assertTrue(r.isSphereInside(sphere));
		assertTrue(sphere.isRectangleInside(r));
		assertTrue(c.isSphereInside(sphere));
		assertTrue(sphere.isCircularInside(c));
		spherePos[2] = 6;
		assertFalse(r.isSphereInside(sphere));
		assertFalse(sphere.isCircularInside(c));
		spherePos[2] = 0;
		spherePos[0] = -6;
		// At x -6 the sphere reaches -1, short of the square's left edge at 0 and of the circle's
		// at 3.
		assertFalse(r.isSphereInside(sphere));
		assertFalse(c.isSphereInside(sphere));
	}

	@Test
	public void aVerticalAnchorMovesTheCullTestAsAHorizontalOneDoes() {
		int[] screen = {0, 0, 800, 480};
		GLBlitObject sprite = new GLBlitObject();
		sprite.set(40, 40, 0x40, null);
		// Shifted down by half its height, a sprite 15 above the top edge still reaches onto it.
		sprite.position[1] = -15;
		assertFalse(Bounds.isCulled(sprite, screen, 10));
		sprite.set(40, 40, 0x10, null);
		// With the second anchor, 15 below the 480 bottom edge still is not culled, but 520 is.
		sprite.position[1] = 495;
		assertFalse(Bounds.isCulled(sprite, screen, 10));
		sprite.position[1] = 520;
		assertTrue(Bounds.isCulled(sprite, screen, 10));
	}

	@Test
	public void createBoundsHoldsEveryBoundsOfTheList() {
		LinkedList<Bounds> list = new LinkedList<Bounds>();
		RectangleBounds icon = new RectangleBounds(-10, -10, 20, 20);
		icon.setPosition(new float[] {100, 20, 0});
		list.add(icon);
		// The null entry is skipped.
		list.add(null);
		list.add(new CircularBounds(new float[] {200, 30, 0}, 15, 0, 0));
		RectangleBounds all = RectangleBounds.createBounds(list);
		// The merged box spans x 90 to 215 and y 10 to 45, so the gap between the two shapes
		// counts as inside while points just past its edges do not.
		assertTrue(all.isPointInside(new float[] {90, 10}, 0));
		assertTrue(all.isPointInside(new float[] {215, 45}, 0));
		assertTrue(all.isPointInside(new float[] {150, 40}, 0));
		assertFalse(all.isPointInside(new float[] {89, 20}, 0));
		assertFalse(all.isPointInside(new float[] {150, 46}, 0));
	}
}
