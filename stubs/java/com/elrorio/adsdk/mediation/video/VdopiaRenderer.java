package com.elrorio.adsdk.mediation.video;

import com.elrorio.adsdk.mediation.NoFillRenderer;

/**
 * Stand-in for the Vdopia network's video renderer, one shared instance: it has no ads.
 */
public class VdopiaRenderer extends NoFillRenderer {
	private static final VdopiaRenderer INSTANCE = new VdopiaRenderer();

	public static VdopiaRenderer getInstance() {
		return INSTANCE;
	}
}
