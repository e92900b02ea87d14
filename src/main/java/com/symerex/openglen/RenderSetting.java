package com.symerex.openglen;

/**
 * Per-level render state, filled from the level's settings line. The renderer applies it; this
 * class only holds the values.
 */
public class RenderSetting {

	/** RGBA clear colour, the caller's own array. */
	protected float[] mClearColor = new float[4];
	protected float mClearDepth = 1.0f;
	protected int mClearStencil;
	protected int mClearFunction;
	protected int mDepthFunc;
	protected float mDepthRangeNear = 0.0f;
	protected float mDepthRangeFar = 1.0f;
	protected int mCullFace;

	public void setClearColor(float[] color) {
		mClearColor = color;
	}

	public float[] getClearColor() {
		return mClearColor;
	}

	public void setClearDepth(float depth) {
		mClearDepth = depth;
	}

	public float getClearDepth() {
		return mClearDepth;
	}

	public int getClearStencil() {
		return mClearStencil;
	}

	public void setClearFunction(int function) {
		mClearFunction = function;
	}

	public void setDepthFunc(int func) {
		mDepthFunc = func;
	}

	public void setDepthRangeNear(float near) {
		mDepthRangeNear = near;
	}

	public void setDepthRangeFar(float far) {
		mDepthRangeFar = far;
	}

	public void setCullFace(int cullFace) {
		mCullFace = cullFace;
	}
}
