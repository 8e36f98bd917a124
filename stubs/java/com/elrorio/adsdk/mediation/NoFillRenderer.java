package com.elrorio.adsdk.mediation;

/**
 * Stand-in for an outside ad network's renderer: the network has no ad to give, so every load or
 * show tells the listener the ad failed, with the request's ad as the result.
 */
public abstract class NoFillRenderer extends BaseInterstitialRenderer {
	@Override
	public void startLoading() {
		notifyLoadFailed();
	}

	@Override
	public void onShow() {
		notifyLoadFailed();
	}

	@Override
	public void onResume() {
		notifyLoadFailed();
	}

	@Override
	public void onDismiss() {
		notifyLoadFailed();
	}
}
