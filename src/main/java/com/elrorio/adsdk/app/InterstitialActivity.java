package com.elrorio.adsdk.app;

import android.app.Activity;
import android.os.Bundle;

import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.widget.SystemAlertWindow;

/**
 * Shows an interstitial: the HTML in the extra "ad_data" of the ad "ad", asked for with "params".
 * Its close button finishes the screen.
 */
public class InterstitialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String html = getIntent().getStringExtra("ad_data");
		// A missing extra gives null. An extra of another type makes the cast throw.
		InterstitialAd ad = (InterstitialAd) getIntent().getSerializableExtra("ad");
		AdParameters params = (AdParameters) getIntent().getSerializableExtra("params");
		setContentView(new SystemAlertWindow(this, html, ad, params) {
			@Override
			protected void close() {
				finish();
			}
		});
	}
}
