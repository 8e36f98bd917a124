/*
 * Abstract base for the ad back end that renderers call from background workers. getInstance
 * creates a single AdsProviderImpl from the first context it is given and returns it on every
 * later call. Each load method returns a Result whose data map carries the payload under the
 * EXTRA_ keys, for example the HTML under EXTRA_AD_DATA. Static helpers build query URLs, a
 * device-description map and a request-parameter map. getDeviceParams reads the static
 * advertisingId and limitAdTracking fields to decide whether a device id is sent, and the
 * mediation switch is a separate static flag.
 */
package com.elrorio.adsdk.mediation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.AdvertisingIdTask;
import com.elrorio.adsdk.ads.util.DebugServicePermitter;
import com.elrorio.adsdk.ads.util.DeviceUtils;
import com.elrorio.adsdk.ads.util.NetworkUtils;
import com.elrorio.adsdk.model.Ad;
import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.model.InterstitialAd;
import com.elrorio.adsdk.net.NetworkException;
import com.elrorio.analytics.DeviceStat;
import com.elrorio.analytics.ODIN;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AdsProvider implements AdvertisingIdTask.AdvertisingIdListener {

	public static final String EXTRA_FROM = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_FROM";
	public static final String EXTRA_ERROR = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_ERROR";

	public static final String EXTRA_AD_OPTIONS = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_AD_OTPIONS";
	public static final String EXTRA_AD = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_AD";
	public static final String EXTRA_AD_DATA = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_AD_DATA";
	public static final String EXTRA_AD_BASE_URL = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_AD_BASE_URL";
	
	/**
	 * This holds the same string as EXTRA_AD, so both constants name the same extra.
	 */
	public static final String EXTRA_AD_OBJECT = "com.elrorio.adsdk.mediation.AdsProvider.EXTRA_AD";	
	
	/**
	 * Read by getDeviceParams: the id is added as "device_id" only while limitAdTracking is false.
	 */
	protected static String advertisingId;
	protected static boolean limitAdTracking;

	public interface ResultCallback {
		void onResult(AdsProvider provider, final Result result);
	}

	/**
	 * Immutable holder of one load's outcome. The data map is stored as given, without a copy, so
	 * changes to the caller's map show through getData.
	 */
	public static class Result {

		private final Type type;
		private final Map<String, Object> data;
		private final boolean success;

		public Result(Type type, Map<String, Object> data, boolean success) {
			super();
			this.type = type;
			this.data = data;
			this.success = success;
		}

		public Type getType() {
			return type;
		}

		public Map<String, Object> getData() {
			return data;
		}

		public boolean isSuccess() {
			return success;
		}

		public enum Type {
			/**
			 * Names which kind of load produced the result, one constant per load method group.
			 */
			OPTIONS, AD, INTERSTITIAL, VIEW, APP_WALL;
		}
	}

	/**
	 * One map is reused by every getDeviceParams call, and every caller receives that same object.
	 */
	private static Map<String, String> deviceParams = null;
	
	private static boolean mediationEnabled = false;
	
	public static String buildUrl(String baseUrl, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return builder.build().toString();
    }
	
    /**
     * Synchronized because each call rewrites the shared map. Every call refreshes all device
     * fields, so values such as the connection type are current as of the latest call.
     */
    public static synchronized Map<String, String> getDeviceParams(Context context) {
        if (deviceParams == null) {
            deviceParams = new HashMap<String, String>();
        }
        
        deviceParams.put("platform", "android");
        deviceParams.put("package", context.getPackageName());
        deviceParams.put("app_version", DeviceStat.retreiveAppVersion(context));
        deviceParams.put("carrier", DeviceStat.retreiveCarrier(context));
        deviceParams.put("os", DeviceStat.retreiveOsVersion(context));
        deviceParams.put("imei", DeviceStat.retreiveImei(context));
        deviceParams.put("odin", ODIN.getODIN1(context));
        deviceParams.put("mac", DeviceStat.retreiveMac(context));
        deviceParams.put("connectionType", NetworkUtils.getConnectionType(context));
        deviceParams.put("device_type", DeviceUtils.getDeviceType(context));
        deviceParams.put("device_model", DeviceUtils.getDeviceModel(context));
        deviceParams.put("device_manufacturer", DeviceUtils.getDeviceManufacturer(context));
        
        AdLog.info("AsdProviderImpl", String.format("getDeviceParams, is enabled = %b", limitAdTracking));
        
        // For example, with tracking not limited and an id of "abc", "device_id" is "abc". With
        // tracking limited, or an empty id, the key is removed so that an id from an earlier call
        // is not sent.
        if(!AdsProvider.limitAdTracking){
	        if (!TextUtils.isEmpty(AdsProvider.advertisingId)) {
	            deviceParams.put("device_id", AdsProvider.advertisingId);  
	        } else {
	            Log.e("AdsProvider", "advertisingID is empty");
	            deviceParams.remove("device_id");
	        }
        }else{
        	Log.e("AdsProvider", "isLimitAdTrackingEnabled == false!");
        	deviceParams.remove("device_id");
        }
        
        return deviceParams;
    }

    /**
     * Builds a new map on each call. Age is added only when positive, so 0 is left out and 25
     * becomes "25". Gender is sent as its enum constant name.
     */
    public static Map<String, String> toRequestParams(Context context, AdParameters params) {
        Map<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("aff", params.getAffId());
        paramsMap.put("pub", params.getPublisherId());
        paramsMap.put("app", params.getAppKey());
        paramsMap.put("placement", params.getPlacementKey());
        
        if (params.getAge() > 0) {
            paramsMap.put("age", Integer.toString(params.getAge()));
        }
        if (params.getGender() != null) {
            paramsMap.put("gender", params.getGender().name());
        }
        
        return paramsMap;
    }

	private static AdsProvider instance = null;
	
	/**
	 * Synchronized so that only one provider is created. Contexts passed after the first call are
	 * ignored.
	 */
	public static synchronized AdsProvider getInstance(Context context) {
		if (instance == null) {
			instance = new AdsProviderImpl(context);
		}
		
		return instance;
	}

	protected AdsProvider() {

	}

	/**
	 * What a tracked event says of the request: the request parameters, in a new map the caller
	 * may add to.
	 */
	public static Map<String, String> getTrackingParams(Context context, AdParameters params) {
		// Returns the same fields as toRequestParams, in a map that is new on every call.
		return toRequestParams(context, params);
	}

	/**
	 * Loads the options of the interstitial placement; the result's extras hold them under
	 * EXTRA_AD_OPTIONS.
	 */
	public Intent requestInterstitialOptions(AdParameters params) throws NetworkException {
		return requestOptions(params, DebugServicePermitter.IDENTIFIER_INTERSTITIAL);
	}

	/**
	 * Loads the options of the video placement; the result's extras hold them under
	 * EXTRA_AD_OPTIONS.
	 */
	public Intent requestVideoOptions(AdParameters params) throws NetworkException {
		return requestOptions(params, DebugServicePermitter.IDENTIFIER_VIDEO);
	}

	/**
	 * Copies the caller's parameters with only the placement key replaced. If the result has no
	 * EXTRA_AD_OPTIONS entry, the intent carries a null extra. A value that is not Serializable
	 * throws ClassCastException.
	 */
	private Intent requestOptions(AdParameters params, String placement) throws NetworkException {
		AdParameters placementParams = new AdParameters.Builder(params).setPlacementKey(placement).build();
		Result result = loadOptions(placementParams);
		return new Intent().putExtra(EXTRA_AD_OPTIONS, (Serializable) result.getData().get(EXTRA_AD_OPTIONS));
	}
	
	public abstract AdsProvider.Result loadOptions(AdParameters params)  throws NetworkException;

	public abstract AdsProvider.Result loadAd(Ad ad, AdParameters params)  throws NetworkException;

	public abstract AdsProvider.Result loadInterstitial(InterstitialAd interstitial, AdParameters params)  throws NetworkException;
	
	public abstract AdsProvider.Result loadView(AdParameters params)  throws NetworkException;
	
	public abstract AdsProvider.Result loadAppWall(AdParameters params)  throws NetworkException;
		
	public abstract AdsProvider.Result loadAppWallAd(AdParameters params, boolean isPreviewAd)  throws NetworkException;
	
	/**
	 * A process-wide flag with no effect on the shown loaders; it only stores what setEnabled was
	 * last given.
	 */
	public static boolean isEnabled(){
		return mediationEnabled;
	}
	
	public static void setEnabled(boolean isMediationEnabled){
		mediationEnabled = isMediationEnabled;		
	}

	
}
