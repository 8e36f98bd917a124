/*
 * Loads interstitial ad options in the background, picks an ad from them with AdSelector and
 * drives one renderer per ad network. Until options are cached, showAd and preloadAd start an
 * InterstitialLoadTask that requests options from AdsProvider, checks them with
 * DebugServicePermitter, stores them and calls showAd or preloadAd again. With options cached,
 * both methods select an ad directly and reuse or create a renderer kept by network name. All
 * renderers share one listener that forwards load results to the InterstitialListener and records
 * click and impression tracking, and destroy cancels loading and releases the renderers.
 */
package com.elrorio.adsdk.ads;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.elrorio.adsdk.ads.util.ActivityUtil;
import com.elrorio.adsdk.ads.util.ActivityWatcher;
import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.AdSelector;
import com.elrorio.adsdk.ads.util.DebugServicePermitter;
import com.elrorio.adsdk.ads.util.ResultWorker;
import com.elrorio.adsdk.ads.util.Tracking;
import com.elrorio.adsdk.mediation.AdListener;
import com.elrorio.adsdk.mediation.AdRenderer;
import com.elrorio.adsdk.mediation.AdRequest;
import com.elrorio.adsdk.mediation.AdResult;
import com.elrorio.adsdk.mediation.AdsProvider;
import com.elrorio.adsdk.mediation.ChartboostRenderer;
import com.elrorio.adsdk.mediation.InterstitialRenderer;
import com.elrorio.adsdk.mediation.MillennialMediaRenderer;
import com.elrorio.adsdk.mediation.MobFoxRenderer;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.net.NetworkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Interstitial {
	
	public interface InterstitialListener {
		void onAdLoaded(Interstitial inter);
		void onAdLoadFailed(Interstitial inter);
	}
	
	private static final String TAG = "Interstitial";
	private final Activity activity;
	private AdParameters params;
	private InterstitialListener listener;
	/**
	 * Renderer picked by the last preloadAd; showAd uses it and then clears it, and showIfLoaded
	 * and showIfHome act only while it is set.
	 */
	private AdRenderer adapter;
	private final Map<String, AdRenderer> adapters = new HashMap<String, AdRenderer>();
	
	/**
	 * Non-null only while an options request is running, which stops a second request from being
	 * started.
	 */
	private InterstitialLoadTask loadTask;
	/** Cached options */
	private AdOptions<InterstitialAd> options;
	
	private static final Map<String, Class<? extends AdRenderer>> MEDIATION_CLASSES;
	static {
		Map<String, Class<? extends AdRenderer>> m = new HashMap<String, Class<? extends AdRenderer>>();
		m.put("mmedia", MillennialMediaRenderer.class);
		m.put("mobfox", MobFoxRenderer.class);
		MEDIATION_CLASSES = Collections.unmodifiableMap(m);
	}
	
	/**
	 * One name returns a shared renderer instance, names in the map get a new instance, and any
	 * other name, or a failed reflective construction, falls back to a plain InterstitialRenderer.
	 */
	private static AdRenderer createAdapter (String name) {
		if("chartboost".equals(name)) {
				return ChartboostRenderer.getInstance();
		 } else {
			 try {
				 if (MEDIATION_CLASSES.get(name) != null)
					 return MEDIATION_CLASSES.get(name).newInstance();
			 } catch (InstantiationException e) { } 
			 catch (IllegalAccessException e) { }
			 return new InterstitialRenderer ();	 
		 }
		
	}
	
	/**
	 * The request built here reaches init only when the renderer for this network name is first
	 * created; later ads from the same network reuse the renderer as it was initialized then.
	 */
	private AdRenderer getOrCreateAdapter (InterstitialAd ad) {
		AdRequest<InterstitialAd> request = new AdRequest<InterstitialAd>(ad, getParams());
		AdRenderer adapter = adapters.get(request.getAd().getName());

		if (adapter == null) {
			adapter = createAdapter(request.getAd().getName());
			adapter.init(activity, request, adListener);
			adapters.put(request.getAd().getName(), adapter);
		}

		return adapter;
	}
	
	public Interstitial (Activity act, AdParameters params) {
		if (params == null )
			throw new NullPointerException();
		
		this.activity = act;
		
		// The ad size is forced to the full display size in pixels, for example 1080 by 1920, on a
		// copy of the given parameters.
		final Display display = ((WindowManager)act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		AdParameters.AdSize size = new AdParameters.AdSize(width, height);
		
		this.params = new AdParameters.Builder(params)
			.setSize(size)
			.build();
		
		 ActivityWatcher.register(act);
	}
	
	private final AdListener<InterstitialAd> adListener = new AdListener<InterstitialAd> () {

		@Override
		public void onDismiss(AdResult<InterstitialAd> result) {
			AdLog.info(TAG, "onDismiss");
		}

		@Override
		public void onClick(AdResult<InterstitialAd> result) {
			AdLog.info(TAG, "onClick");
			Map<String, String> params = AdsProvider.getTrackingParams(activity,	Interstitial.this.params);
			Ad ad = result.getAd();
			addAdInfo(params, ad);
			
			trackClick(params);
		}

		@Override
		public void onAdReceived(AdResult<InterstitialAd> result) {
			AdLog.info(TAG, "onAdReceived");
			if (listener != null)
				listener.onAdLoaded(Interstitial.this);
			
			Map<String, String> params = AdsProvider.getTrackingParams(activity,	Interstitial.this.params);
			Ad ad = result.getAd();
			
			addAdInfo(params, ad);
			
			trackImpression(params);
		}

		@Override
		public void onAdReceiveFailed(AdResult<InterstitialAd> result) {
			AdLog.info(TAG, "onAdReceiveFailed");
			// The failed ad is reported only when options are cached, since the selector is built
			// from them.
			if (options != null)
				AdSelector.create(options, getParams(), activity, "interstitial").reportFailed(result.getAd());
			if (listener != null)
				listener.onAdLoadFailed(Interstitial.this);
			
		}
	};
	
	/**
	 * Adds the network name and each key numbered from 1, so keys a and b become reg1=a and
	 * reg2=b; a null argument leaves the map unchanged.
	 */
	protected void addAdInfo (Map<String, String> adInfo, Ad ad) {
		if (ad == null || adInfo == null)
			return;
		adInfo.put("network", ad.getName());
		
		int idx = 1;
		for (String key : ad.getKeys()) {
			adInfo.put("reg" + idx++, key);
		}
	}
	
	/**
	 * Automaticaly loads and shows ad. 
	 */
	public void showAd () {
		AdLog.info(TAG, "ShowAd");
		
		if (options != null) {
			if (adapter != null) {
				adapter.show();
			} else {
				InterstitialAd ad = AdSelector.create(options, getParams(),	activity, "interstitial").select();
				AdRenderer adapter = getOrCreateAdapter(ad);
				adapter.show();
				
			}
		} else {
			// Without options, a new load is started with auto-show, or a load already started by
			// preloadAd is switched to show once it finishes.
			if (loadTask == null) {
				loadTask = new InterstitialLoadTask ();
				loadTask.setAutoShow(true);
				loadTask.start();
			} else if (loadTask != null) {
				loadTask.setAutoShow(true);
			}
		}
		// Cleared on every path, so each preloaded renderer serves at most one showAd call.
		adapter = null;
	}
	
	public void showIfLoaded () {
		if (options != null && adapter != null) {
			adapter.showIfLoaded();
		}
	}
	
	/**
	 * Without options this only starts a load; when it finishes, onOptionsLoaded calls preloadAd
	 * again, which then takes the options branch.
	 */
	public void preloadAd () {
		if (options != null) {
			InterstitialAd ad = AdSelector.create(options, getParams(),	activity, "interstitial").select();
			adapter = getOrCreateAdapter(ad);
			adapter.preload();
		} else {
			if (loadTask == null) {
				loadTask = new InterstitialLoadTask ();
				loadTask.start();
			}
		}
	}
	
	private void trackClick (Map<String, String> params) {
		Tracking.getInstance(activity).trackEvent(Tracking.EventType.CLICK, params);
	}
	
	private void trackImpression (Map<String, String> params) {
		Tracking.getInstance(activity).trackEvent(Tracking.EventType.IMPRESSION, params);
	}
	
	/**
	 * Clearing options makes the next showAd or preloadAd start a fresh load.
	 */
	public void destroy () {
		if (loadTask != null) {
			loadTask.cancel();
			loadTask = null;
		}
		options = null;
		
		for (AdRenderer renderer : adapters.values()) {
			renderer.release(adListener);
		}
		
		adapters.clear();
		adapter = null;
	}
	
	public void showIfHome () {
		if (ActivityUtil.isHome(activity) == true && options != null && adapter != null) {
			adapter.showIfHome();
		}
	}
	
	public AdParameters getParams() {
		return params;
	}
	
	public void setListener (InterstitialListener listener) {
		this.listener = listener;
	}
	
	public InterstitialListener getListener () {
		return this.listener;
	}
	
	private class InterstitialLoadTask extends ResultWorker {
		
		private boolean autoShow = false;

		@Override
		protected void onResult(Object result) {
			onOptionsLoaded((AdOptions<InterstitialAd>) result);
		}

		@Override
		protected Object doInBackground() throws Exception {
			return loadOptions();
		}

		protected AdOptions<InterstitialAd> loadOptions() throws Exception {
			AdOptions<InterstitialAd> options = (AdOptions<InterstitialAd>) 
						AdsProvider.getInstance(activity).requestInterstitialOptions(params).getExtras().get(AdsProvider.EXTRA_AD_OPTIONS);

			// A refusal throws so the failure goes through onError and the listener gets
			// onAdLoadFailed.
			if (DebugServicePermitter.get(activity).shouldPermit(params, options, "interstitial") == false)
                throw new NetworkException(Integer.MAX_VALUE);
			
			return options;
		}
		
		protected void onOptionsLoaded (AdOptions<InterstitialAd> options) {
			// The task reference is cleared and the options stored before showAd or preloadAd
			// runs, so those calls take the options branch instead of starting another load.
			loadTask = null;
			Interstitial.this.options = options;
			
			if (autoShow == true)
				showAd();
			else 
				preloadAd();
		}
		
		@Override
		protected void onError(Exception e) {
			AdLog.info(TAG, "onFailed");
			e.printStackTrace();
			// Options stay null, so the next showAd or preloadAd retries the load.
			loadTask = null;
			if (listener != null)
				listener.onAdLoadFailed(Interstitial.this);
		}

		public void setAutoShow (boolean isAutoShow) {
			this.autoShow = isAutoShow;
		}
	}
}
