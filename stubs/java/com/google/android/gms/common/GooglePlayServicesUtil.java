package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services: no device service is there, so callers take their own
 * fall-backs.
 */
public class GooglePlayServicesUtil {
	/** Always {@link ConnectionResult#SERVICE_MISSING}. */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
