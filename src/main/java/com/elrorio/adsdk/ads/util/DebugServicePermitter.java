/*
 * Abstract gate that decides, per tag, whether an ad service may run and whether the last request
 * was permitted. get lazily builds a single DefaultDebugServicePermitter under a class lock. Only
 * the first caller's context is used; contexts passed later are ignored.
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;

import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;

public abstract class DebugServicePermitter {
	
	private static DebugServicePermitter instance = null;
	
	public abstract boolean shouldPermit(AdParameters params, AdOptions<? extends Ad> adOptions, String tag);
	
	public abstract boolean isLastPermitted(String tag);
	
	public synchronized static DebugServicePermitter get(Context context) {
		if (instance == null) {
			instance = new DefaultDebugServicePermitter(context);
		}
		return instance;
	}
	
	public static final String IDENTIFIER_BANNER = "banner";
	public static final String IDENTIFIER_INTERSTITIAL = "interstitial";
	public static final String IDENTIFIER_VIDEO = "video";
	public static final String IDENTIFIER_BANNER_DEBUG = "banner_debug";
}
