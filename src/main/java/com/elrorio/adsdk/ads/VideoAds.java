/*
 * Keeps one process-wide player for video interstitials. onStart stores the activity and
 * parameters and starts a VideoLoadTask that fetches video options; show plays at once when
 * options are cached, otherwise it marks a pending show that onOptionsLoaded fulfils. Each play
 * selects an ad with AdSelector and reuses or creates a renderer cached by network name, and the
 * shared listener only reports failed ads back to the selector. onStop drops all of this state,
 * and load and show throw until onStart runs again.
 */
package com.elrorio.adsdk.ads;

import android.app.Activity;
import android.content.Context;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.AdSelector;
import com.elrorio.adsdk.ads.util.DebugServicePermitter;
import com.elrorio.adsdk.ads.util.LogWriter;
import com.elrorio.adsdk.ads.util.ResultWorker;
import com.elrorio.adsdk.mediation.AdListener;
import com.elrorio.adsdk.mediation.AdRenderer;
import com.elrorio.adsdk.mediation.AdRequest;
import com.elrorio.adsdk.mediation.AdResult;
import com.elrorio.adsdk.mediation.AdsProvider;
import com.elrorio.adsdk.mediation.MillennialMediaRenderer;
import com.elrorio.adsdk.mediation.video.AdColonyRenderer;
import com.elrorio.adsdk.mediation.video.MobFoxVideoRenderer;
import com.elrorio.adsdk.mediation.video.VdopiaRenderer;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.net.NetworkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoAds {

	private static final String TAG = "VideoAds";
	
	private static final Map<String, Class<? extends AdRenderer>> ADAPTER_CLASSES;
	static {
		HashMap<String, Class<? extends AdRenderer>> m = new HashMap<String, Class<? extends AdRenderer>>();
		m.put("mobfox", MobFoxVideoRenderer.class);
		m.put("mmedia", MillennialMediaRenderer.class);
		ADAPTER_CLASSES = Collections.unmodifiableMap(m);
	}
	
	/**
	 * Two names return shared renderer instances and names in the map get a new one; for any other
	 * name the lookup yields null, the resulting exception is swallowed and null is returned,
	 * while a null name throws from the first comparison.
	 */
	public static AdRenderer createAdapter (String name) {
		 AdRenderer adapter = null;
		 
		 if (name.equals("vdopia")) {
			 adapter = VdopiaRenderer.getInstance();
		 } else if (name.equals("adcolony")) {
			 adapter = AdColonyRenderer.getInstance();
		 } else {
			 try {
					adapter = ADAPTER_CLASSES.get(name).newInstance();
				} catch (Throwable e) {
					
				}
		 }
		 
		 return adapter;
	}
	
	private static VideoAds instance = null;
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized VideoAds get () {
		if (instance == null)
			instance = new VideoAds();
		return instance;
	}
	
	private Activity activity;
	private AdParameters params;
	private VideoLoadTask loadTask;
	private AdOptions<InterstitialAd> options;
	/**
	 * Set by show while options are missing, consumed by onOptionsLoaded and cleared by onStop.
	 */
	private boolean showPending = false;
	
	private VideoAds () {
		
	}
	
	private boolean checkStarted () {
		if (activity == null || params == null)
			throw new IllegalStateException("VideoAds not started, have you call onStart?");
		return true;
	}
	
	public void onStart (AdParameters params, Activity activity) {
		// Any earlier session is stopped before the null check, so a call with null arguments
		// still ends the old session and then throws.
		if (this.activity != null || this.params != null || loadTask !=null) {
			onStop();
		}
		if (params == null || activity == null)
			throw new NullPointerException("parameters & activity cannot be null");
		
		this.activity = activity;
		this.params = params;
		
		loadTask = new VideoLoadTask (activity, params);
		loadTask.start();
	}
	
	public void onStop () {
		params = null;
		activity = null;
		
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		options = null;
		showPending = false;
		
		// Renderers are released with the same listener they were initialized with, then the cache
		// is emptied so the next session builds new ones.
		for (AdRenderer renderer : adapters.values()) {
			renderer.release(adListener);
		}
		
		adapters.clear();
	}
	
	public void load() {
		checkStarted();
		
	}

	public void show () {
		checkStarted();
		if (options == null) {
			showPending = true;
			// A new load starts only when none is running, for example after a failed load cleared
			// loadTask.
			if (loadTask == null) {
				loadTask = new VideoLoadTask(activity, params);
				loadTask.start();
			}
		} else {
			showLoadedAd();
		}
	}
	
	private void onOptionsLoaded (AdOptions<InterstitialAd> options) {
		loadTask = null;
		this.options = options;
		
		// The flag is cleared before playing so each pending request leads to one show.
		if (showPending == true) {
			showPending = false;
			showLoadedAd();
		}
	
	}
	
	/**
	 * Renderers are cached per network name once initialized. A Throwable during lookup, creation
	 * or initialization is logged, and show runs only if a renderer exists.
	 */
	private void showLoadedAd () {
		// Selection runs on every show, so consecutive shows can use different networks.
		InterstitialAd ad = AdSelector.create(options, params, activity, "video").select();
		AdLog.info(TAG, "Showing ad " + ad);
		
		AdRequest<InterstitialAd> request = new AdRequest<InterstitialAd>(ad, params);
		AdRenderer adapter = null;
		
		try {
			adapter = adapters.get(ad.getName());
			if (adapter == null) {
				adapter = createAdapter(ad.getName());
				if (adapter != null) {
					adapter.init(activity, request, adListener);
					adapters.put(ad.getName(), adapter);
				}
			}
		} catch (Throwable e) {
			adapter = null;
			AdLog.error(TAG, "Failed show "+LogWriter.getStackTrace(e));
		}
		
		if (adapter != null)
			adapter.show();
	}
	
	/**
	 * Only failures are acted on: a failed ad is reported to a selector built from the cached
	 * options.
	 */
	private final AdListener<InterstitialAd> adListener = new AdListener<InterstitialAd> () {

		@Override
		public void onDismiss(AdResult<InterstitialAd> result) { }

		@Override
		public void onClick(AdResult<InterstitialAd> result) { }

		@Override
		public void onAdReceived(AdResult<InterstitialAd> result) { }

		@Override
		public void onAdReceiveFailed(AdResult<InterstitialAd> result) {
			if (options != null)
				AdSelector.create(options, params, activity, "video").reportFailed(result.getAd());
		}
	};
	
	private final Map<String, AdRenderer> adapters = new HashMap<String, AdRenderer>();
	
	private class VideoLoadTask extends ResultWorker {
		
		
		private final Context appContext;
		private final AdParameters params;
		
		public VideoLoadTask (Context context, AdParameters params) {
			// Holds the application context and the parameters given at creation, so the load does
			// not depend on the activity or params fields changing later.
			this.appContext = context.getApplicationContext();
			this.params =  params;
		}
		
		@Override
		protected void onResult(Object result) {
			onOptionsLoaded((AdOptions<InterstitialAd>) result);
		}

		@Override
		protected Object doInBackground() throws Exception {
			return loadOptions();
		}

		protected AdOptions<InterstitialAd> loadOptions () throws NetworkException {
			AdOptions<InterstitialAd> options = (AdOptions<InterstitialAd>) 
					AdsProvider.getInstance(appContext).requestVideoOptions(params).getExtras().get(AdsProvider.EXTRA_AD_OPTIONS);

			// A refusal throws so the load ends through onError instead of onResult.
			if (DebugServicePermitter.get(appContext).shouldPermit(params, options, "video") == false)
                throw new NetworkException (Integer.MAX_VALUE);
			
			return options;
		}
		
		protected void onOptionsLoaded (AdOptions<InterstitialAd> options) {
			AdLog.info("TAG_DEBUG options_result", options.toString());
			VideoAds.this.onOptionsLoaded(options);
		}
		
		@Override
		protected void onError(Exception e) {
			// showPending stays set, so the next show starts a new load that plays once it
			// succeeds.
			loadTask = null;
			
			AdLog.info(TAG, "Failed load options "+LogWriter.getStackTrace(e));
		}
		
	}
	
}
