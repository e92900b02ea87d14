package com.symerex.openglen.utils;

public class JavaUtils {

	/**
	 * Sets count values from offset to zero. A count of 0 touches nothing, not even a null array.
	 */
	public static void clear(float[] a, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			a[i] = 0;
		}
	}

	public static void clear(int[] a, int offset, int count) {
		for (int i = offset; i < offset + count; i++) {
			a[i] = 0;
		}
	}

	/**
	 * Multiplies count values from offset by factor.
	 */
	public static void scale(float[] a, int offset, int count, float factor) {
		for (int i = offset; i < offset + count; i++) {
			a[i] *= factor;
		}
	}

	/**
	 * The smallest power of two that is at least n, e.g. 450 gives 512 and 512 gives 512. Values
	 * below 2 give 1.
	 */
	public static int toPOT(int n) {
		return (n < 2) ? 1 : Integer.highestOneBit(n - 1) << 1;
	}

	/**
	 * Asks the VM to collect garbage, e.g. before a level load allocates its images.
	 */
	public static void stabilizeFreeMemory() {
		System.gc();
	}

	/**
	 * Creates an instance of the named class with its public no-argument constructor. Failures
	 * are logged under logTag and rethrown as IllegalArgumentException.
	 */
	public static Object createClass(String className, String logTag) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException cnfe) {
			Log.d(logTag, "Could not create class " + className);
			throw new IllegalArgumentException(cnfe);
		} catch (ReflectiveOperationException roe) {
			Log.d(logTag, "Could not instantiate class " + className);
			throw new IllegalArgumentException(roe);
		}
	}
}
