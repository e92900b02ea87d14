package com.symerex.openglen.primitive;

/**
 * The base Projection.
 *
 */
public class Projection {
    // Default projections supported
    /** Orthogonal projection (no distortion). */
    public static final int ORTHOGONAL = 0;
    /** Frustum projection. */
    public static final int FRUSTUM = 1;

    // Value indices, for external reference
    /** Left distance offset in mValues. */
    public static final int LEFT_INDEX = 0;
    /** Right distance offset in mValues. */
    public static final int RIGHT_INDEX = 1;
    /** Bottom distance offset in mValues. */
    public static final int BOTTOM_INDEX = 2;
    /** Top distance offset in mValues. */
    public static final int TOP_INDEX = 3;
    /** Near distance offset in mValues. */
    public static final int NEAR_INDEX = 4;
    /** Far distance offset in mValues. */
    public static final int FAR_INDEX = 5;

    /** Number of elements in the values array. */
    public static final int SIZE = 6;

    // The data
    protected int mType;
    /** Minimum X, maximum X, minimum Y, maximum Y, near Z, far Z. */
    protected float[] mValues;

    /** Projection size in absolute units (i.e., world),
     * where [0] is width, [1] is height, and [2] is depth. */
    protected float[] mSize;

    /**
     * All values start at zero, so a new projection is ORTHOGONAL until setType is called.
     */
    public Projection() {
        mValues = new float[SIZE];
        mSize = new float[3];
    }

    /**
     * Only ORTHOGONAL or FRUSTUM is stored; any other value throws and leaves the current type
     * unchanged.
     */
    public void setType(final int type) {
        switch (type) {
            case ORTHOGONAL:
            case FRUSTUM:
                mType = type;
                break;
            default:
                throw new IllegalArgumentException(
                        "Illegal projection: " + type);
        }
    }

    /**
     * Returns the internal array itself, so writes through it change this projection; index it
     * with the *_INDEX constants.
     */
    public float[] getProjection() {
        return mValues;
    }

    /**
     * Also the internal array, holding width, height and depth in that order.
     */
    public float[] getProjectionSize() {
        return mSize;
    }

    public int getType() {
        return mType;
    }
}
