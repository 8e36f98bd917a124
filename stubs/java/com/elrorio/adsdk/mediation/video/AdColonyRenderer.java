package com.elrorio.adsdk.mediation.video;

import com.elrorio.adsdk.mediation.NoFillRenderer;

/**
 * Stand-in for the AdColony network's video renderer, one shared instance: it has no ads.
 */
public class AdColonyRenderer extends NoFillRenderer {
	private static final AdColonyRenderer INSTANCE = new AdColonyRenderer();

	public static AdColonyRenderer getInstance() {
		return INSTANCE;
	}
}
