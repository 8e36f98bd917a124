package com.elrorio.adsdk.mediation;

import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdParameters;

/**
 * An ad to show and the parameters it is asked for with.
 */
public class AdRequest<T extends Ad> {
	/**
	 * Both fields are final, so a request keeps the ad and parameters it was built with.
	 */
	private final T ad;
	private final AdParameters parameters;

	public AdRequest(T ad, AdParameters parameters) {
		this.ad = ad;
		this.parameters = parameters;
	}

	public T getAd() {
		return ad;
	}

	public AdParameters getParameters() {
		return parameters;
	}
}
