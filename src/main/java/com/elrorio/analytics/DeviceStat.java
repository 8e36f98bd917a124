/*
 * Collects device and app attributes into a cached map that callers attach to every analytics hit,
 * and resolves a device identifier from the advertising ID, with the secure Android ID as
 * fallback. getDeviceParams fills the map once per process under the class lock by calling the
 * retrieve helpers, most of which return null rather than throw when a system service or package
 * lookup fails. Both caches are static, so values read on first use, such as carrier, connection
 * type and market, stay fixed until the process restarts.
 */
package com.elrorio.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.ads.util.LogWriter;
import com.elrorio.adsdk.ads.util.NetworkUtils;
import com.elrorio.adsdk.ads.util.StringUtils;
import com.elrorio.adsdk.res.ResourceHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceStat {
    private static String deviceID;
    /**
     * Null until first built, then wrapped as unmodifiable; callers that need extra entries copy
     * it first.
     */
    private static Map<String, String> deviceParams = null;

    /**
     * Synchronized so two threads racing on first use cannot both build the map; after that the
     * cached instance is returned without reading the context again.
     */
    public static synchronized Map<String, String> getDeviceParams(Context context) {
        if (deviceParams == null) {
            Map<String, String> mDeviceParams = new HashMap<String, String>();
            mDeviceParams.put("platform", "android");
            mDeviceParams.put("package", context.getPackageName());
            mDeviceParams.put("app_version", retreiveAppVersion(context));
            mDeviceParams.put("carrier", retreiveCarrier(context));
            mDeviceParams.put("os", retreiveOsVersion(context));
            mDeviceParams.put("imei", retreiveImei(context));
            mDeviceParams.put("odin", ODIN.getODIN1(context));
            mDeviceParams.put("mac", retreiveMac(context));
            mDeviceParams.put("sdkname", retriveSdkName(context));
            mDeviceParams.put("sdkversion", retriveSdkVersion(context));
            mDeviceParams.put("connectionType", NetworkUtils.getConnectionType(context));
            // The market string is looked up by resource name at run time; if the host app lacks
            // that resource or the lookup throws, the failure is logged and a fixed fallback value
            // is stored, so the key is always present.
            try {
                mDeviceParams.put("market", context.getString(ResourceHelper.getResourceId("market", "string", context)));
            } catch (Exception e) {
                AdLog.info("AnalyticsException", LogWriter.getStackTrace(e));
                mDeviceParams.put("market", "defoult");
            }
            mDeviceParams.put("ad_type", StringUtils.getAdType(context));
            mDeviceParams.put("created_date", StringUtils.getCreatedDate(context));
            mDeviceParams.put("campaign", StringUtils.getCampaign(context));
            // Wrapping keeps callers from changing the shared cache; EventTracker copies it with
            // putAll or a new HashMap instead.
            deviceParams = Collections.unmodifiableMap(mDeviceParams);
        }
        return deviceParams;
    }

    private static String retriveSdkVersion(Context context) {
        return "0.49";
    }

    private static String retriveSdkName(Context context) {
        return "com.elrorio.adsdk";
    }

    /**
     * Returns null when the telephony service is missing or the call throws, since any Throwable
     * is swallowed.
     */
    public static String retreiveCarrier(Context context) {
        String carrier = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrier = telephonyManager.getNetworkOperatorName();
        } catch (Throwable ignore) {
        }
        return carrier;
    }

    /**
     * The result is cached in deviceID, and a null or empty value triggers a new attempt on the
     * next call; the method is not synchronized, so concurrent first calls may each query.
     * EventTracker.getInstance calls it from a separate thread because getAdvertisingId can block.
     */
    public static String retreiveDeviceId(Context context) {

        if (TextUtils.isEmpty(deviceID)) {
            try {
                AdLog.info("Analytics", "Loading Advertisement ID");
                deviceID = getAdvertisingId(context);
            } catch (Exception e) {
                AdLog.error("Analytics", LogWriter.getStackTrace(e));
                AdLog.error("Analytics", "Failed to load Advertisement ID");
                // The Android ID is used only when the advertising ID lookup threw; a lookup that
                // returns null without throwing leaves deviceID null.
                if (TextUtils.isEmpty(deviceID)) {
                    deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        }
        return deviceID;
    }


    public static String retreiveAppVersion(Context context) {
        String version = null;
        try {
            // versionCode is the integer build number, so 42 becomes "42"; null if the package
            // lookup fails.
            version = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    public static String retreiveOsVersion(Context context) {
        // API level as a number string, e.g. "21" on an API 21 device, not the release name.
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Null when the service is absent, the phone-state permission is missing, or the call throws
     * in any other way.
     */
    public static String retreiveImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Throwable ignore) {
        }
        return imei;
    }

    public static String retreiveMac(Context context) {
        String mac = null;
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            mac = wifiInf.getMacAddress();
        } catch (Throwable ignore) {
        }
        return mac;
    }


    /**
     * Throws instead of falling back; retreiveDeviceId catches these exceptions and substitutes
     * the Android ID.
     */
    public static String getAdvertisingId(Context context)
            throws IllegalStateException, GooglePlayServicesRepairableException,
            IOException, GooglePlayServicesNotAvailableException {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }


}
