package com.elrorio.adsdk.mediation;

/**
 * Stand-in for the Chartboost network's renderer, one shared instance: it has no ads.
 */
public class ChartboostRenderer extends NoFillRenderer {
	private static final ChartboostRenderer INSTANCE = new ChartboostRenderer();

	public static ChartboostRenderer getInstance() {
		return INSTANCE;
	}
}
