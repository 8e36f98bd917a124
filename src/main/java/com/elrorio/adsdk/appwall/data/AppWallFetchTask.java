/*
 * Fetches the app-wall JSON on a background thread and passes it to an AppWallCallback.
 * doInBackground goes through fetchInBackground to fetchJson, which builds the request URL and
 * sends it through the shared ServerGateway. AsyncTask then calls onPostExecute on the main
 * thread, which hands off to deliverResult. A NetworkException is printed and becomes a null
 * result, which reaches the callback as an empty string instead of the one-element array used on
 * success.
 */
package com.elrorio.adsdk.appwall.data;

import android.net.Uri;
import android.os.AsyncTask;

import com.elrorio.adsdk.ads.util.AdLog;
import com.elrorio.adsdk.net.NetworkException;
import com.elrorio.adsdk.net.ServerGateway;

import java.util.HashMap;
import java.util.Map;

public class AppWallFetchTask extends AsyncTask<Void, Void, String> {
    private AppWallCallback callback;

    public AppWallFetchTask(AppWallCallback callback) {
        this.callback = callback;
    }

    protected String fetchJson() throws NetworkException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "app");
        params.put("incent", "true");

        // Parameters are appended in HashMap iteration order, so the URL can end in
        // "?type=app&incent=true" or with the two parameters swapped.
        String url = buildUrl("http://ads.example:1628/appwall", params);
        return ServerGateway.getInstance().sendRequest(url, null).toString();

    }

    /**
     * Uri.Builder percent-encodes every key and value, and a null value is sent as an empty one,
     * as in "key=".
     */
    public static String buildUrl(String baseUrl, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
        }
        return builder.build().toString();
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchInBackground(params);
    }

    protected String fetchInBackground(Void... voids) {
        String result = null;
        try {
            result = fetchJson();
        } catch (NetworkException e) {
            // The exception is only printed, so result stays null and deliverResult reports the
            // failure.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * Runs on the main thread because it is reached from onPostExecute, so the callback may touch
     * views.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
        if (result != null) {
            AdLog.info("CCWW", "JSON SUCCESS ->" + result);
            callback.onDataReceived(new String[]{result});
        } else {
            AdLog.info("CCWW", "error...:(");
            callback.onDataReceived("");
        }
    }

}
