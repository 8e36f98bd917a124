package com.elrorio.adsdk.ads.util;

import com.elrorio.adsdk.model.AdParameters.AdSize;

import java.util.List;

/**
 * Finds the ad sizes that fit into a given size.
 */
public interface AdFinder {
	/** The largest fitting size, or null when none fits. */
	AdSize findBest(AdSize size);

	/** Every size that fits, in no particular order. */
	List<AdSize> findCandidates(AdSize size);

	/** At most n fitting sizes, largest area first. */
	List<AdSize> findTop(AdSize size, int n);
}
