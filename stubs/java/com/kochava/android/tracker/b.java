package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kochava tracker (its obfuscated name is kept, as the callers use it): each call is
 * written to android.util.Log under the tag "kochava" instead of being sent anywhere.
 */
public class b {
	private static final String TAG = "kochava";

	public b(Context context, String appId, boolean debug) {
		Log.d(TAG, "tracker " + appId + " debug=" + debug);
	}

	/** Tracks an event with its value. */
	public void b(String event, String value) {
		Log.d(TAG, "event " + event + " " + value);
	}
}
