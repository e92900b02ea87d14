package com.symerex.openglen.primitive;

/**
 * Represents a point in n dimensions, where n is 2 to 4.
 *
 */
public class Point {
    public float[] point;

    // Dimension limits.
    /** Minimum number of dimensions, for readability. */
    public static final int MIN_DIMENSIONS = 2;
    /** Maximum number of dimensions, for readability. */
    public static final int MAX_DIMENSIONS = 4;

    public Point(final int dimensions) {
        // Only 2, 3 or 4 dimensions pass; anything else throws before allocating.
        if (dimensions < MIN_DIMENSIONS || dimensions > MAX_DIMENSIONS) {
            throw new IllegalArgumentException("Invalid number of dimensions: " + dimensions);
        }
        // Coordinates start at zero, and the array length is the dimension count.
        point = new float[dimensions];
    }
}
