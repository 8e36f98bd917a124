package com.elrorio.adsdk.ads.util;

import com.elrorio.adsdk.widget.MraidView;

public class WebViewHelper {
	/**
	 * Tells the view's bridge that its content is loaded, so the ad script hears it is ready.
	 */
	public static void onContentLoaded(MraidView view) {
		// A view without a bridge gets no ready event.
		if (view.getBridge() != null)
			view.getBridge().fireReady();
	}
}
