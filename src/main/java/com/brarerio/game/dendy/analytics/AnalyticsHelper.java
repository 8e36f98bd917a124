/*
 * Builds the parameter map sent with analytics events, filling four fixed keys from string
 * resources of the given context. Each call returns a new map.
 */
package com.brarerio.game.dendy.analytics;

import android.content.Context;

import com.brarerio.game.dendy.R;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    public static Map<String, String> constructParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aff", context.getString(R.string.aff_id));
        params.put("pub", context.getString(R.string.user_id));
        params.put("app", context.getString(R.string.app_key));
        params.put("market", context.getString(R.string.market));
        return params;
    }
}
