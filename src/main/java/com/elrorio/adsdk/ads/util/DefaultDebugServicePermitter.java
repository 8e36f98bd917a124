package com.elrorio.adsdk.ads.util;

import android.content.Context;

import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Permits options that hold at least one ad, and remembers its last answer for each tag.
 */
public class DefaultDebugServicePermitter extends DebugServicePermitter {

	private final Map<String, Boolean> lastPermitted = new HashMap<String, Boolean>();

	/**
	 * The context is not kept.
	 */
	public DefaultDebugServicePermitter(Context context) {
	}

	@Override
	public synchronized boolean shouldPermit(AdParameters params, AdOptions<? extends Ad> adOptions, String tag) {
		// Null options, a null ad list and an empty list are all refused.
		boolean permit = adOptions != null && adOptions.getAds() != null && !adOptions.getAds().isEmpty();
		// Answers are keyed by tag. A null tag is a key of its own in HashMap.
		lastPermitted.put(tag, permit);
		return permit;
	}

	/** False for a tag never asked about. */
	@Override
	public synchronized boolean isLastPermitted(String tag) {
		return Boolean.TRUE.equals(lastPermitted.get(tag));
	}
}
