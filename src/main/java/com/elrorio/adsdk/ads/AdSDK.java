/*
 * Static SDK setup helpers: init logs a message and initializes StorageUtils with the given
 * context, initWithLogging applies the logging switch first, and isFirstTime keeps a one-shot flag
 * in private shared preferences.
 */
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
	
	public static void init (Context context) {
		AdLog.info(TAG, "init");
		
		StorageUtils.initialize (context);
	}
	
	/**
	 * Initialize with advanced logging
	 * 
	 * @param context
	 * @param enableLogging
	 */
	public static void initWithLogging (Context context, boolean enableLogging) {
		// Applied before init so the log message inside init already follows the chosen setting.
		AdLog.setEnabled(enableLogging);
		init(context);	
	}
	
	static boolean isFirstTime (Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
    	// An absent key defaults to true, and the first call writes false with a synchronous
    	// commit, so that call returns true and every later call returns false.
    	boolean firstTime = prefs.getBoolean("firstTime2", true);
    	if (firstTime == true) {
    		prefs.edit().putBoolean("firstTime2", false).commit();
    	}
    	
    	return firstTime;
	}
}
