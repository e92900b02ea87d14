package com.symerex.openglen.utils;

/**
 * Physical screen density, shared by the whole engine. The platform layer sets it from the
 * display before the first level loads; until then 160 dpi on both axes is used.
 */
public class Metrics {

	public static final float DEFAULT_DPI = 160.0f;

	private static final Metrics sMetrics = new Metrics();

	protected float mXDPI = DEFAULT_DPI;
	protected float mYDPI = DEFAULT_DPI;

	public static Metrics getMetrics() {
		return sMetrics;
	}

	/**
	 * Sets the physical dots per inch on each axis.
	 */
	public void setDPI(float xdpi, float ydpi) {
		mXDPI = xdpi;
		mYDPI = ydpi;
	}

	public float getXDPI() {
		return mXDPI;
	}

	public float getYDPI() {
		return mYDPI;
	}
}
