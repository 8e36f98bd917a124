package com.elrorio.adsdk.ads.util;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log.
 */
public class LogWriter {

	public static void writeInfo(String tag, String message) {
		Log.i(tag, message);
	}

	public static void writeError(String tag, String message) {
		Log.e(tag, message);
	}

	public static void writeDebug(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * The throwable's text with its stack trace, for a log line.
	 */
	public static String getStackTrace(Throwable throwable) {
		// Returns an empty string for a null throwable. It also returns one when the cause chain
		// holds an UnknownHostException.
		return Log.getStackTraceString(throwable);
	}
}
