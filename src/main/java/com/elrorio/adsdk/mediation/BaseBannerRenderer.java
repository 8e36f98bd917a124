package com.elrorio.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.elrorio.adsdk.model.Ad;

/**
 * A banner: a view that loads its ad. The renderer stands as the result of the events it tells its
 * listener.
 */
public abstract class BaseBannerRenderer implements AdResult<Ad> {
	/**
	 * Set only by init; getAd throws NullPointerException if init has not run.
	 */
	private AdRequest<Ad> request;

	public void init(Context context, AdRequest<Ad> request, AdListener<Ad> listener) {
		// Only the request is kept; the context and listener are not stored here.
		this.request = request;
	}

	@Override
	public Ad getAd() {
		return request.getAd();
	}

	public abstract void startLoading();

	public abstract View getView();

	public abstract void onPause();

	public abstract void release(AdListener<Ad> listener);
}
