package com.elrorio.adsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.StorageUtils;

public class AdSDK {
	
	protected static final String TAG = "AdSDK";

	private static final String PREFERENCES_NAME = "com.elrorio.adsdk.ads.AdSDK.PREFERENCES";

	public static void initializePayPerInstall(Activity activity) {
	}

	public static void initializeSearchBox(Activity activity) {
	}

	public static void initializeAll(Activity activity) {
		initializePayPerInstall(activity);
		initializeSearchBox(activity);
	}
	
	/**
	 * Must run before other SDK use so StorageUtils is initialized; initWithLogging sets the log
	 * flag before calling this.
	 */
	public static void init (Context activity) {
		AdLog.info(TAG, "init");
		
		StorageUtils.initialize (activity);
	}
	
	/**
	 * Initialize with advanced logging
	 * 
	 * @param activity
	 * @param enableLogging
	 */
	public static void initWithLogging (Context activity, boolean enableLogging) {
		AdLog.setEnabled(enableLogging);
		init(activity);	
	}
	
	/**
	 * Returns true only on the first call for this app's private preferences. That call stores
	 * false, so every later call, including after a restart, returns false.
	 */
	static boolean isFirstTime (Context activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
    	boolean firstTime = prefs.getBoolean("firstTime2", true);
    	if (firstTime == true) {
    		prefs.edit().putBoolean("firstTime2", false).commit();
    	}
    	
    	return firstTime;
	}
}
