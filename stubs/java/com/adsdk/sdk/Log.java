package com.adsdk.sdk;

/**
 * Stand-in for the log helper of the outside ad SDK: it hands each message on to android.util.Log.
 */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
