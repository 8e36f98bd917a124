package com.elrorio.adsdk.mediation;

import android.app.Activity;

import com.elrorio.adsdk.model.Ad;

/**
 * Shows the ads of one network. {@link #init} comes first; the listener hears what happens.
 */
public interface AdRenderer<T extends Ad> {
	/**
	 * Comes once, before any of the other methods.
	 */
	void init(Activity activity, AdRequest<T> request, AdListener<T> listener);

	/** Loads the ad without showing it. */
	void preload();

	/** Shows the ad, loading it first when needed. */
	void show();

	/** Shows the ad only when it has been loaded already. */
	void showIfLoaded();

	/** Shows a loaded ad while no screen of the app is started. */
	void showIfHome();

	void release(AdListener<T> listener);
}
