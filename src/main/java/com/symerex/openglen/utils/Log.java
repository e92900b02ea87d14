package com.symerex.openglen.utils;

import com.symerex.openglen.ProfileInfo;

/**
 * Plain logging to the standard streams, usable from any thread and without an Android context.
 * Debug and verbose lines go to System.out, warnings and errors to System.err, each as
 * "level/tag: message".
 */
public class Log {

	public static void v(String tag, String msg) {
		System.out.println("V/" + tag + ": " + msg);
	}

	public static void d(String tag, String msg) {
		System.out.println("D/" + tag + ": " + msg);
	}

	public static void w(String tag, String msg) {
		System.err.println("W/" + tag + ": " + msg);
	}

	public static void e(String tag, String msg) {
		System.err.println("E/" + tag + ": " + msg);
	}

	/**
	 * Logs the renderer's frame profile accumulated since its last reset. The level is accepted
	 * for the caller's form; every call logs the same summary line at debug level.
	 */
	public static void logProfileInfo(String tag, ProfileInfo info, int level) {
		d(tag, "Renderer profile (microseconds): " + info);
	}
}
