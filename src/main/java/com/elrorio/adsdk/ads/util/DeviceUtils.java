/*
 * Reports what kind of device this is: phone or tablet from the screen size class, plus the model
 * and maker text from Build.
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class DeviceUtils {
	/**
	 * "tablet" on a large or extra large screen, else "phone".
	 */
	public static String getDeviceType(Context context) {
		// Size classes rise in order, so both large and extra large count as tablet.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	public static String getDeviceManufacturer(Context context) {
		return Build.MANUFACTURER;
	}
}
