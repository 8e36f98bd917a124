package com.elrorio.adsdk.mediation;

import com.elrorio.adsdk.model.Ad;

/**
 * What a renderer tells of its ad.
 */
public interface AdListener<T extends Ad> {
	/**
	 * Each callback gets the result that names the ad it is about.
	 */
	void onAdReceived(AdResult<T> result);

	void onAdReceiveFailed(AdResult<T> result);

	void onClick(AdResult<T> result);

	void onDismiss(AdResult<T> result);
}
