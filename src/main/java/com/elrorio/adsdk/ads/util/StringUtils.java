/*
 * Reads app string resources by name through ResourceHelper and returns an empty string when a
 * lookup fails. getAdType accepts only lite, aggressive or medium, in any letter case, and returns
 * it lowercased. Everything else, including a missing resource, maps to custom.
 */
package com.elrorio.adsdk.ads.util;

import android.content.Context;
import android.text.TextUtils;

import com.elrorio.adsdk.res.ResourceHelper;

import java.util.Locale;

public class StringUtils {
  public static String getAdType(Context context) {
    String type = getResourceString("ad_type", context);
    AdType adTypeEnum = null;
    try {
      // For example, "Medium" upper-cases to MEDIUM, matches, and is returned as "medium".
      // "banner" throws here, is logged, and yields "custom".
      adTypeEnum = AdType.valueOf(type.toUpperCase(Locale.US));
    } catch (Exception exception) {
      AdLog.info("AdTypeException", LogWriter.getStackTrace(exception));
    }
    String adType;
    if (!TextUtils.isEmpty(type) && adTypeEnum != null) {
      adType = type.toLowerCase(Locale.US);
    } else {
      adType = "custom";
    }
    return adType;
  }
  
  public static String getCampaign(Context context) {
    return getResourceString("campaign", context);
  }

  public static String getCreatedDate(Context context) {
    return getResourceString("created_date", context);
  }

  private static String getResourceString(String key, Context context) {
    String value = "";
    try {
      // Any failure, such as a missing resource, is logged and leaves the empty default.
      value =
          context.getString(ResourceHelper.getResourceId(key, "string", context));
    } catch (Exception exception) {
      AdLog.error("StringAdTypeException", LogWriter.getStackTrace(exception));
    }
    return value;
  }

  private static enum AdType {
    LITE, AGGRESSIVE, MEDIUM
  }
}
