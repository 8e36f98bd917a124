/*
 * Adds no state to Ad; only its type sets interstitials apart.
 */
package com.elrorio.adsdk.model;

import java.util.List;

public class InterstitialAd extends Ad {
	private static final long serialVersionUID = 1L;

	public InterstitialAd(String name, List<String> keys) {
		super(name, keys);
	}
}
