package com.elrorio.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent per-key call counters.
 */
public class ValuesUtils {

    private static final String PREFERENCES = "call_counts";

    /** Counts this call for the key and returns the count including it (1 on the first call). */
    public static synchronized int getCallCount(String key, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A missing key counts from 0, so the first call stores and returns 1.
        int count = preferences.getInt(key, 0) + 1;
        // With synchronized and commit, two calls in this process never read the same count.
        preferences.edit().putInt(key, count).commit();
        return count;
    }
}
