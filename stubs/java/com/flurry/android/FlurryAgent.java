package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service: each call is written to android.util.Log under the tag
 * "FlurryAgent" instead of being sent anywhere.
 */
public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession");
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.d(TAG, "logEvent " + eventName + " " + parameters);
	}

	/** Logs the event; a timed one lasts until {@link #endTimedEvent}. */
	public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
		Log.d(TAG, "logEvent " + eventName + " " + parameters + " timed=" + timed);
	}

	public static void endTimedEvent(String eventName) {
		Log.d(TAG, "endTimedEvent " + eventName);
	}
}
