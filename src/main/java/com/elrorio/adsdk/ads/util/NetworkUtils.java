package com.elrorio.adsdk.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetworkUtils {
	/**
	 * "wifi", "mobile", another network's type name in lower case, or "none" when no network is
	 * connected.
	 */
	public static String getConnectionType(Context context) {
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and throws
		// SecurityException without it.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "none";
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			// Locale.US makes the lower-casing the same on every device locale; under a Turkish
			// locale, "I" would not become "i".
			return info.getTypeName().toLowerCase(Locale.US);
		}
	}
}
