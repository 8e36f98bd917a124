package com.elrorio.adsdk.mediation;

import android.app.Activity;

import com.elrorio.adsdk.model.InterstitialAd;

/**
 * Keeps what {@link #init} gives and hands each public call to the hook a renderer overrides. The
 * renderer stands as the result of the events it tells its listener.
 */
public abstract class BaseInterstitialRenderer implements AdRenderer<InterstitialAd>, AdResult<InterstitialAd> {
	private Activity activity;
	private AdRequest<InterstitialAd> request;
	private AdListener<InterstitialAd> listener;

	/**
	 * Call this before anything else: the getters, getAd and notifyLoadFailed read what is kept
	 * here.
	 */
	@Override
	public void init(Activity activity, AdRequest<InterstitialAd> request, AdListener<InterstitialAd> listener) {
		this.activity = activity;
		this.request = request;
		this.listener = listener;
	}

	/**
	 * Each public call only forwards to its hook; the subclass decides what loading and showing
	 * do.
	 */
	@Override
	public void preload() {
		startLoading();
	}

	@Override
	public void show() {
		onShow();
	}

	@Override
	public void showIfLoaded() {
		onResume();
	}

	@Override
	public void showIfHome() {
		onDismiss();
	}

	/** The listener is no longer told anything. */
	@Override
	public void release(AdListener<InterstitialAd> listener) {
		// The kept listener is dropped whatever listener is passed in.
		this.listener = null;
	}

	public abstract void startLoading();

	public abstract void onShow();

	public abstract void onResume();

	public abstract void onDismiss();

	public Activity getActivity() {
		return activity;
	}

	public AdRequest<InterstitialAd> getRequest() {
		return request;
	}

	public AdListener<InterstitialAd> getListener() {
		return listener;
	}

	/**
	 * Same value as getAd, so init must have run first.
	 */
	public InterstitialAd getInterstitialAd() {
		return request.getAd();
	}

	@Override
	public InterstitialAd getAd() {
		return request.getAd();
	}

	/**
	 * Does nothing once release has cleared the listener. The renderer itself goes out as the
	 * result.
	 */
	protected void notifyLoadFailed() {
		if (listener != null)
			listener.onAdReceiveFailed(this);
	}
}
