package com.elrorio.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.android.vending.INSTALL_REFERRER and keeps the referrer for later events.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String PREFERENCES = "install_referrer";
    private static final String KEY_REFERRER = "referrer";

    /** Stores the intent's "referrer" extra in private preferences. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // commit writes before onReceive returns. A missing extra passes null, which removes any
        // referrer stored earlier.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_REFERRER, intent.getStringExtra(KEY_REFERRER)).commit();
    }

    /** Returns the stored referrer, or null when none was received yet. */
    public static String getReferrer(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_REFERRER, null);
    }
}
