package com.elrorio.adsdk.ads.util;

import android.app.Activity;

public class ActivityUtil {
	/**
	 * True when no activity of the app is started, so the user is on the home screen or in another
	 * app.
	 */
	public static boolean isHome(Activity activity) {
		// The activity argument is not used. Before ActivityWatcher.register runs, the set is
		// empty, so this reports home.
		return !ActivityWatcher.isAnyStarted();
	}
}
