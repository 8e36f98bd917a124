/*
 * Resolves the Google advertising ID on a background thread through AsyncWorker and reports it to
 * a listener on the main thread. fetchInfo works only when Google Play services report SUCCESS. It
 * first reads ANDROID_ID into deviceId, then queries AdvertisingIdClient and returns the id with
 * its limit-ad-tracking flag, or null. deliverResult sends a non-empty id with its flag to
 * onIdResolvedWithLimit and falls back to onIdResolved(deviceId) for an empty id. onError also
 * falls back to onIdResolved(deviceId).
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class AdvertisingIdTask extends AsyncWorker {

  private static final String TAG = "AdvertisingIdUtils";
  
  private String advertisingId;
  
  private String deviceId;
  
  private boolean limitAdTracking;
  
  private Context context;
  
  private AdvertisingIdListener listener;

  @Override
  protected void onResult(Object result) {
    deliverResult((AdvertisingIdInfo) result);
  }

  @Override
  protected Object doInBackground() throws Exception {
    return fetchInfo();
  }

  public static interface AdvertisingIdListener {
    public void onIdResolved(String id);

    public void onIdResolvedWithLimit(String id, boolean limitAdTracking);
  }

  public AdvertisingIdTask(Context context, AdvertisingIdListener listener) {
    this.context = context;
    this.listener = listener;
  }
  
  protected AdvertisingIdInfo fetchInfo() throws Exception {
    AdLog.info(TAG, "doInBackground");
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
      // deviceId is read before the advertising ID lookup, so the error path and the empty-id path
      // can fall back to it if that lookup throws or returns no id.
      deviceId =
          Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);      
      AdLog.info(TAG, "getting info");
      AdvertisingIdClient.Info advId = AdvertisingIdClient.getAdvertisingIdInfo(context);
      if (advId != null) {
        AdLog.info(TAG, "getting id");
        advertisingId = advId.getId();
        limitAdTracking = advId.isLimitAdTrackingEnabled();
        return new AdvertisingIdInfo(advertisingId, limitAdTracking);
      }
    } 
    return null;
  }
  
  @Override
  protected void onError(Exception exception) {
    if (listener != null) {
      // deviceId is still null here if the exception came from the Play services availability
      // check.
      listener.onIdResolved(deviceId);
    }
  }

  protected void deliverResult(AdvertisingIdInfo result) {
    if (listener != null) {
      // A null result, as when Play services are unavailable, triggers no listener call at all.
      if (result != null) {
        AdLog.info(TAG, "onPostExecute");
        if (!TextUtils.isEmpty(result.getId())) {
          listener.onIdResolvedWithLimit(result.getId(), result.getLimitAdTracking());
        } else {
          listener.onIdResolved(deviceId);
        }
      }
    }
  }

  /**
   * Holder for the id and its limit-ad-tracking flag, passed from fetchInfo to deliverResult.
   */
  public static class AdvertisingIdInfo {
    private String id;
    private boolean limitAdTracking;
  
    public AdvertisingIdInfo() {
    }
    
    public AdvertisingIdInfo(String id, boolean limitAdTracking) {
      this.id = id;
      this.limitAdTracking = limitAdTracking;
    }
    
    public String getId() {
      return id;
    }
    public void setId(String id) {
      this.id = id;
    }
    public boolean getLimitAdTracking() {
      return limitAdTracking;
    }
    public void setLimitAdTracking(boolean limitAdTracking) {
      this.limitAdTracking = limitAdTracking;
    }
  }
}
