package com.elrorio.adsdk.mediation;

import com.elrorio.adsdk.model.Ad;

/**
 * The ad an event is about.
 */
public interface AdResult<T extends Ad> {
	/**
	 * The ad the event refers to.
	 */
	T getAd();
}
