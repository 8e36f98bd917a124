/*
 * Starts the ad SDK, with logging on, when the application process is created.
 */
package com.brarerio.game.dendy;

import android.app.Application;

import com.elrorio.adsdk.ads.AdSDK;

public class NesApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AdSDK.initWithLogging(getApplicationContext(), true);
	}

}
