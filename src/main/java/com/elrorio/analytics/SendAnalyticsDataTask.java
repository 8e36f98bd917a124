package com.elrorio.analytics;

import android.content.Context;
import android.util.Log;

import com.elrorio.adsdk.mediation.AdsProvider;
import com.elrorio.adsdk.net.NetworkException;
import com.elrorio.adsdk.net.ServerGateway;

import java.util.Map;

/**
 * One upload pass: sends the stored hits, oldest first, and deletes each one the server took.
 */
public class SendAnalyticsDataTask implements Runnable {

    private static final String ANALYTICS_URL = "http://ads.example:1628/analytics";

    private final Context context;

    /** Creates a pass over the store of the given context. */
    public SendAnalyticsDataTask(Context context) {
        this.context = context;
    }

    /** Sends each stored hit as a GET; the first failure ends the pass and the rest stays stored. */
    @Override
    public void run() {
        PersistentAnalyticsStore store = PersistentAnalyticsStore.get(context);
        // The hits are read once, up front; hits stored during the pass wait for the next one.
        for (Map.Entry<Long, Map<String, String>> hit : store.getHits().entrySet()) {
            try {
                ServerGateway.getInstance().sendRequest(AdsProvider.buildUrl(ANALYTICS_URL, hit.getValue()), null);
            } catch (NetworkException e) {
                Log.d("Analytics", "hit not sent, retrying on the next pass: " + e.getMessage());
                return;
            }
            // A hit is deleted only after a 200 answer, so it is sent again if the pass stops
            // before this line.
            store.deleteHit(hit.getKey());
        }
    }
}
