/*
 * Builds AdParameters with the fixed app key "cw" and adSdkType as the placement key. The string
 * resources aff_id and user_id, looked up by name, supply setAffId and setPublisherId.
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;

import com.elrorio.adsdk.model.AdParameters;
import com.elrorio.adsdk.res.ResourceHelper;

public class AdParametersFactory {
  public static AdParameters create(Context context, String adSdkType) {
    return new AdParameters.Builder().setAppKey("cw")
        .setAffId(context.getString(ResourceHelper.getResourceId("aff_id", "string", context)))
        .setPlacementKey(adSdkType)
        .setPublisherId(context.getString(ResourceHelper.getResourceId("user_id", "string", context)))
        .build();
  }
}
