/*
 * Builds an interstitial's on-screen content: a full-size WebView showing the given HTML, with a
 * close button over its top right corner. Link navigation inside the page is intercepted and
 * handed to openLink, which records a click for the ad's network and then starts the in-app
 * browser. The close button removes this view from the window manager, so the view must already
 * have been added there.
 */
package com.elrorio.adsdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elrorio.adsdk.ads.util.Tracking;
import com.elrorio.adsdk.app.InAppBrowserActivity;
import com.elrorio.adsdk.mediation.AdsProvider;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.res.ResourceHelper;

import java.util.Map;

/**
 * An interstitial's content: its HTML in a WebView with a close button. A link opens the in-app
 * browser and is tracked as a click. Shown over other apps, it removes itself on close.
 */
@SuppressLint("ViewConstructor")
public class SystemAlertWindow extends FrameLayout {

	private final InterstitialAd ad;
	private final AdParameters params;

	@SuppressLint("SetJavaScriptEnabled")
	public SystemAlertWindow(Activity activity, String html, InterstitialAd ad, AdParameters params) {
		super(activity);
		this.ad = ad;
		this.params = params;

		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true keeps the WebView itself from loading the link; openLink handles it
		// instead.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				openLink(url);
				return true;
			}
		});
		webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button closeButton = new Button(activity);
		closeButton.setText("Close");
		closeButton.setBackgroundDrawable(ResourceHelper.createDefaultBackground(activity));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Added after the WebView, so the FrameLayout draws the button above it.
		addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	void openLink(String url) {
		Context context = getContext();
		Map<String, String> trackingParams = AdsProvider.getTrackingParams(context, params);
		// The tracking parameters gain the network name so the click is credited to this ad's
		// network.
		trackingParams.put("network", ad.getName());
		Tracking.getInstance(context).trackEvent(Tracking.EventType.CLICK, trackingParams);

		Intent intent = new Intent(context, InAppBrowserActivity.class);
		intent.putExtra("url", url);
		// Ad is Serializable, so it goes into the intent as an extra beside the url.
		intent.putExtra("ad", ad);
		context.startActivity(intent);
	}

	/** Takes the window off the screen. */
	protected void close() {
		WindowManager manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		manager.removeView(this);
	}
}
