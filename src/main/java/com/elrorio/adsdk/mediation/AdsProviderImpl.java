/*
 * Fetches ad options and ad content from one ad server over plain GET requests. Each load builds a
 * query from the request parameters, the device parameters and call-specific extras, sends it to
 * SERVER_URL plus a path, and wraps the body and the full URL in a Result. loadOptions also parses
 * the body as JSON into an AdOptions list. The advertising id is looked up in the background from
 * construction on, so requests sent before it resolves carry whatever the device parameters hold
 * at that moment.
 */
package com.elrorio.adsdk.mediation;

import android.content.Context;
import android.text.TextUtils;

import com.elrorio.adsdk.ads.util.AdvertisingIdTask;
import com.elrorio.adsdk.ads.util.DebugServicePermitter;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdOptions;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.net.NetworkException;
import com.elrorio.adsdk.net.ServerGateway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Loads options and ads from the ad server. Every request carries the request and device
 * parameters in its query.
 */
public class AdsProviderImpl extends AdsProvider {

	private static final String SERVER_URL = "http://ads.example:1628";

	private final Context context;

	/**
	 * Starts looking up the advertising id, which the device parameters carry once it is known.
	 */
	public AdsProviderImpl(Context context) {
		// Keeps the application context, which outlives whichever activity built the provider.
		this.context = context.getApplicationContext();
		// This provider is the task's callback: the result arrives in onIdResolved or
		// onIdResolvedWithLimit below.
		new AdvertisingIdTask(this.context, this).start();
	}

	@Override
	public void onIdResolved(String id) {
		advertisingId = id;
	}

	@Override
	public void onIdResolvedWithLimit(String id, boolean limitAdTracking) {
		// The variant with a limit flag also records the user's ad-tracking choice for later
		// device parameters.
		advertisingId = id;
		AdsProvider.limitAdTracking = limitAdTracking;
	}

	/**
	 * Gets path with the parameters; the result holds the body under EXTRA_AD_DATA and the URL
	 * under EXTRA_AD_BASE_URL.
	 */
	private Result load(Result.Type type, String path, AdParameters params, Map<String, String> extra) throws NetworkException {
		// Later putAll calls overwrite earlier keys, so extras beat device parameters, which beat
		// request parameters.
		Map<String, String> query = toRequestParams(context, params);
		query.putAll(getDeviceParams(context));
		query.putAll(extra);
		String url = buildUrl(SERVER_URL + path, query);
		Map<String, Object> data = new HashMap<String, Object>();
		// The raw body is kept for the caller, and the URL goes beside it as the base for that
		// content.
		data.put(EXTRA_AD_DATA, ServerGateway.getInstance().sendRequest(url, null));
		data.put(EXTRA_AD_BASE_URL, url);
		return new Result(type, data, true);
	}

	private static Map<String, String> adInfo(Ad ad) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("network", ad.getName());
		// Keys are joined with commas, so a list of a and b is sent as "a,b".
		info.put("keys", TextUtils.join(",", ad.getKeys()));
		return info;
	}

	/**
	 * Parses the options JSON into EXTRA_AD_OPTIONS: the interstitial and video placements get
	 * InterstitialAds, and an unknown selection falls back to random. Text that is no JSON throws
	 * NetworkException(-1).
	 */
	@Override
	public Result loadOptions(AdParameters params) throws NetworkException {
		Result result = load(Result.Type.OPTIONS, "/options", params, new HashMap<String, String>());
		// Both the interstitial and the video placements yield InterstitialAd objects.
		boolean interstitial = DebugServicePermitter.IDENTIFIER_INTERSTITIAL.equals(params.getPlacementKey())
				|| DebugServicePermitter.IDENTIFIER_VIDEO.equals(params.getPlacementKey());
		try {
			JSONObject json = (JSONObject) new JSONParser().parse((String) result.getData().get(EXTRA_AD_DATA));
			AdOptions.SelectionType selection = AdOptions.SelectionType.RANDOM;
			// The match is an exact, case-sensitive comparison of enum names, so a missing or
			// unknown selection keeps RANDOM.
			for (AdOptions.SelectionType type : AdOptions.SelectionType.values()) {
				if (type.name().equals(json.get("selection")))
					selection = type;
			}
			List<Ad> ads = new ArrayList<Ad>();
			// An options body without "ads" gives an empty ad list rather than an error.
			JSONArray jsonAds = (JSONArray) json.get("ads");
			if (jsonAds != null) {
				for (Object o : jsonAds) {
					JSONObject jsonAd = (JSONObject) o;
					List<String> keys = new ArrayList<String>();
					if (jsonAd.get("keys") != null) {
						// Keys go through toString, so a numeric key 5 becomes "5".
						for (Object key : (JSONArray) jsonAd.get("keys"))
							keys.add(key.toString());
					}
					String name = (String) jsonAd.get("name");
					ads.add(interstitial ? new InterstitialAd(name, keys) : new Ad(name, keys));
				}
			}
			result.getData().put(EXTRA_AD_OPTIONS, new AdOptions<Ad>(selection, ads));
			return result;
		} catch (ParseException e) {
			// Unparseable text is reported as a NetworkException with code -1, the same exception
			// type as a failed request.
			throw new NetworkException(-1, e);
		}
	}

	@Override
	public Result loadAd(Ad ad, AdParameters params) throws NetworkException {
		return load(Result.Type.AD, "/ad", params, adInfo(ad));
	}

	@Override
	public Result loadInterstitial(InterstitialAd interstitial, AdParameters params) throws NetworkException {
		return load(Result.Type.INTERSTITIAL, "/interstitial", params, adInfo(interstitial));
	}

	@Override
	public Result loadView(AdParameters params) throws NetworkException {
		return load(Result.Type.VIEW, "/view", params, new HashMap<String, String>());
	}

	@Override
	public Result loadAppWall(AdParameters params) throws NetworkException {
		return load(Result.Type.APP_WALL, "/appwall", params, new HashMap<String, String>());
	}

	@Override
	public Result loadAppWallAd(AdParameters params, boolean isPreviewAd) throws NetworkException {
		Map<String, String> extra = new HashMap<String, String>();
		// Sent as the text "true" or "false".
		extra.put("preview", Boolean.toString(isPreviewAd));
		return load(Result.Type.APP_WALL, "/appwall_ad", params, extra);
	}
}
