/*
 * Records analytics events, storing each locally with device attributes and forwarding it to
 * Flurry and Kochava when keys for them are configured. A single instance comes from getInstance,
 * whose constructor reads the keys from manifest meta-data and schedules an upload of stored hits
 * on a one-thread executor. Each sendEvent merges params with an event code and DeviceStat's map,
 * writes the hit to the store from an AsyncTask, schedules another upload, then calls
 * sendThirdParty. activityStart and activityStop count open sessions; Flurry events arriving while
 * the count is zero wait on a stack until the next activityStart flushes them.
 */
package com.elrorio.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.elrorio.adsdk.ads.util.AdLog;
import com.flurry.android.FlurryAgent;
import com.kochava.android.tracker.b;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class EventTracker {

    private static final String META_FLURRY_KEY = "com.elrorio.analytics.FLURRY_KEY";
    private static final String META_KOCHAVA_KEY = "com.elrorio.analytics.KOCHAVA_KEY";
    private static final String KOCHAVA_LOGTAG = "kochava";
    /**
     * Only these param keys are passed to the Kochava object, in this order; other keys go only to
     * Flurry and the store.
     */
    private static final String[] KOCHAVA_KEYS = { "Step", "Button", "event", "conversion"};
    /**
     * %S upper-cases its arguments, so button "ok" and placement "top" give "regular_OK_TOP", and
     * a missing placement becomes "NULL".
     */
    private static final String KOCHAVA_CLICK_TOKEN = "regular_%S_%S";

    public static enum Event {
        DOWNLOAD,
        CLICK,
        CONVERSION,
        IMPRESSION,
        ADPATH_CONV,
        TARGET_URL
    }

    /**
     * Core size one, so uploads queued by the constructor and by each stored hit run one after
     * another.
     */
    private static ScheduledThreadPoolExecutor EXECUTOR = new ScheduledThreadPoolExecutor(1);

    private final AnalyticsStore store;

    private static EventTracker trackerInstance = null;

    /**
     * Started activities not yet stopped; zero means no Flurry session, which defers Flurry events
     * and makes startTimedEvent throw.
     */
    private int sessionCount;

    private final Context context;

    private String flurryKey;
    private String kochavaKey;
    protected Thread advertisingIdLoadTask = null;
    /**
     * Static cache filled by the background thread in getInstance; sendEvent does a synchronous
     * lookup while it is still empty.
     */
    protected static String advertisingID;

    /**
     * Each call starts a new lookup thread while the ID is empty, so early repeated calls may
     * start several. Only the context from the first call builds the tracker; later contexts serve
     * just the ID lookup.
     */
    public static synchronized EventTracker getInstance(final Context context) {
        if(TextUtils.isEmpty(advertisingID)) {
            new Thread(new Runnable() {
                public void run() {
                    advertisingID = DeviceStat.retreiveDeviceId(context);
                }
            }).start();
        }

        if(trackerInstance == null) {
            trackerInstance = new EventTracker(context);
        }
        return trackerInstance;
    }

    public void setFlurryKey(String flurryKey) {
        this.flurryKey = flurryKey;
    }

    private EventTracker(Context context) {
        // Keeping the application context means the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        store = PersistentAnalyticsStore.get(context);
        // Schedules an upload of whatever hits the store already holds as soon as the tracker
        // exists.
        EXECUTOR.execute(new SendAnalyticsDataTask(context));
        flurryKey = retreiveMetaData(context, EventTracker.META_FLURRY_KEY);
        kochavaKey = retreiveMetaData(context, EventTracker.META_KOCHAVA_KEY);
    }

    /**
     * Same as the other constructor, except that the Flurry key comes from the argument instead of
     * meta-data.
     */
    private EventTracker(Context context, String flurryKey) {
        this.context = context.getApplicationContext();
        store = PersistentAnalyticsStore.get(context);
        EXECUTOR.execute(new SendAnalyticsDataTask(context));
        this.flurryKey = flurryKey;
        kochavaKey = retreiveMetaData(context, EventTracker.META_KOCHAVA_KEY);
    }

    /**
     * The value goes through toString, so a numeric meta-data value such as 12345 becomes "12345";
     * a missing package, bundle or key is logged with a hint and yields null.
     */
    private static String retreiveMetaData(Context context, String metaKey){
        String value = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Analytics", "Application meta-data is missing. Please add " + metaKey + " to meta-data.");
            return null;
        }
        if(appInfo.metaData == null) {
            Log.d("Analytics", "Application meta-data is missing. Please add " + metaKey + " to meta-data.");
        }else if(!appInfo.metaData.containsKey(metaKey)){
            Log.d("Analytics", "Application meta-data is missing. Please add " + metaKey + " to meta-data.");
        } else {
            value = appInfo.metaData.get(metaKey).toString();
        }
        return value;
    }

    /**
     * Joins entries as key=value& with a trailing ampersand, then URL-encodes the whole string, so
     * {a=1} gives "a%3D1%26".
     */
    private static String buildLabel(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return URLEncoder.encode(builder.toString());
    }

    public void sendEvent(Event type) {
        sendEvent(type, null);
    }

    /**
     * Only startTimedEvent calls this; sendEvent queues Flurry events instead of throwing when no
     * session is open.
     */
    private void checkAvailableSessions() {
        if (sessionCount == 0) {
            throw new IllegalStateException("You must start an session before send any data.");
        }
    }

    /**
     * Accepts null params. The caller's map is copied before the code and device fields are added,
     * so the stored hit leaves it unchanged, except that a click also writes event=cl into it for
     * sendThirdParty to read.
     */
    public void sendEvent(Event type, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        final Map<String, String> finalParams = new HashMap<String, String>(params);

        switch (type) {
            case DOWNLOAD:
                finalParams.put("event", "d");
                break;
            case CLICK:
                finalParams.put("event", "cl");
                // sendThirdParty receives params, not finalParams, and its Kochava step turns
                // event=cl into a click token; when a Kochava key is set, that step removes the
                // key again.
                params.put("event", "cl");
                break;
            case IMPRESSION:
                finalParams.put("event", "i");
                break;
            case CONVERSION:
                finalParams.put("event", "cv");
                break;
            case ADPATH_CONV:
                finalParams.put("event", "adpath_conv");
                break;
            case TARGET_URL:
                finalParams.put("event", "target_url");
                break;
        }

        // Device fields are added after the caller's params and the event code, so a caller key
        // with the same name as a device field is overwritten by the device value.
        finalParams.putAll(DeviceStat.getDeviceParams(context));

        // Uses the static ID once getInstance's background lookup has filled it; until then the
        // lookup runs here on the calling thread.
        if (TextUtils.isEmpty(advertisingID)) {
            finalParams.put("device_id", DeviceStat.retreiveDeviceId(context));
        } else {
            finalParams.put("device_id", advertisingID);
        }

        // Storing runs off the calling thread; each stored hit then queues another upload on the
        // single executor thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                store.putHit(finalParams);
                Log.d("Analytics", "executing hit");
                EXECUTOR.execute(new SendAnalyticsDataTask(context));
                return null;
            }
        }.execute();

        // Forwarding runs on the calling thread and uses the enum name, e.g. CLICK, not the short
        // code.
        sendThirdParty(type.name(), params);
    }

    /**
     * More than ten entries throws IllegalStateException. In sendThirdParty the count includes the
     * added device_params entry and any referrer, which leaves callers room for fewer of their
     * own.
     */
    private void checkParams(Map<String, String> params) {
        if (params.size() > 10) {
            AdLog.error("Analytics", "Too much params. Maximum is 10");
            throw new IllegalStateException("Too much params. Maximum is 10");
        }
    }

    /**
     * LIFO, so activityStart hands deferred events to Flurry in the reverse order of their
     * arrival.
     */
    private Stack<Pair<String, Map<String, String>>> pending = new Stack<Pair<String, Map<String, String>>>();

    private void sendThirdParty(String event, Map<String, String> params) {
            if (params == null) {
                params = new HashMap<String, String>();
            }

            // The referrer is written into params itself, so it stays in the caller's map after
            // the call.
            if (params.get("referrer") == null) {
                String referrer = InstallReferrerReceiver.getReferrer(context);
                if (referrer != null) {
                    params.put("referrer", referrer);
                }
            }

            if (!TextUtils.isEmpty(flurryKey)) {
                AdLog.info("analytics", "flurry key is not empty, OK...");

                StringBuilder query = new StringBuilder();
                // All device fields are packed into one URL-encoded query string such as
                // platform=android&os=21 under device_params, so they count as a single param;
                // null values such as a missing IMEI are skipped.
                Map<String, String> deviceParams = new HashMap<String, String>(DeviceStat.getDeviceParams(context));
                for (Map.Entry<String, String> e : deviceParams.entrySet()) {
                    String key = e.getKey();
                    String value = e.getValue();
                    if (key != null && value != null) {
                        if (query.length() > 0) query.append("&");
                        query.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
                    }
                }
                Map<String, String> flurryParams = new HashMap<String, String>(params);
                flurryParams.put("device_params",query.toString());

                checkParams(flurryParams);
                // Without an open session the event is kept on the pending stack rather than
                // logged.
                if (sessionCount == 0) {
                    AdLog.info("analytics", "pending push, OK...");
                    pending.push(new Pair<String, Map<String, String>>(event, flurryParams));
                } else {
                    AdLog.info("analytics", "flurry logEvent, OK...");
                    FlurryAgent.logEvent(event, flurryParams);
                }
            }
            if(kochavaKey != null){
                try {
                    // A new instance is built on every call with the configured key; any exception
                    // in this block is logged and does not stop the method.
                    b kochava = new b(context, kochavaKey, false);
                    for (String key : KOCHAVA_KEYS) {
                        if(params.containsKey(key)){
                            String value;
                            // A click event is replaced by the token formatted from the Click and
                            // placement params; with no Click param the button part is empty, e.g.
                            // "regular__TOP".
                            if(key.equals("event") && params.get(key).equals("cl")) {
                                String button = "";
                                if(params.containsKey("Click")){
                                    button = params.get("Click");
                                }
                                value = String.format(KOCHAVA_CLICK_TOKEN, button, params.get("placement"));
                            } else {
                                value = params.get(key);
                            }
                            Log.d(KOCHAVA_LOGTAG,"kochava tracking: key->"+key+" value->"+value);
                            kochava.b(key, value);
                        }
                    }
                }catch (Exception ex) {
                    AdLog.error(KOCHAVA_LOGTAG, Log.getStackTraceString(ex));
                }
                // Removes any event key from params, including the event=cl that sendEvent writes
                // for clicks, so the caller's map no longer has it afterwards.
                params.remove("event");
            }
    }

    /**
     * Unlike the Event overload, params must not be null because the copy constructor needs a map,
     * no device_id is added, and the caller's map gets no event key, so only the caller's own keys
     * reach the Kochava step.
     */
    public synchronized void sendEvent(String eventType, Map<String, String> params) {
        final Map<String, String> finalParams = new HashMap<String, String>(params);

        finalParams.put("event", eventType);

        finalParams.putAll(DeviceStat.getDeviceParams(context));

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                store.putHit(finalParams);
                Log.d("Analytics", "executing hit");
                EXECUTOR.execute(new SendAnalyticsDataTask(context));
                return null;
            }
        }.execute();

        sendThirdParty(eventType, params);
    }

    /**
     * Requires an open session and at most ten params, where sendEvent would queue; passing true
     * opens a Flurry timed event that endTimedEvent closes by the same name.
     */
    public void startTimedEvent(String eventName, Map<String, String> parameters) {
        checkAvailableSessions();
        if (parameters == null) {
            parameters = new HashMap<String, String>();
        }
        checkParams(parameters);
        if (flurryKey != null) {
            FlurryAgent.logEvent(eventName, parameters, true);
            AdLog.info("analytics", "flurry logEvent, OK...");
        }
    }

    public void endTimedEvent(String eventName) {
        if (flurryKey != null) {
            FlurryAgent.endTimedEvent(eventName);
            AdLog.info("analytics", "flurry endTimedEvent, OK...");
        }
    }

    /**
     * Sends DOWNLOAD only when ValuesUtils.getCallCount for "dwnld" returns exactly 1.
     */
    public synchronized void sendDownloadIfNeeded(String affCode, String pubCode, String appCode) {
        if (ValuesUtils.getCallCount("dwnld", context) == 1) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("aff", affCode);
            params.put("pub", pubCode);
            params.put("app", appCode);
            sendEvent(Event.DOWNLOAD, params);
        }
    }

    public synchronized void activityStart(Activity activity) {
        sessionCount++;
        try {
             // Forces the AsyncTask class to load here, usually on the main thread from an
             // activity callback; on older platform versions its internal handler binds to
             // whichever thread first loads the class.
             Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.onStartSession(activity, flurryKey);
            // The session starts before the flush so queued events fall inside it; they are popped
            // newest first.
            while(!pending.isEmpty()) {
                Pair<String, Map<String, String>> pair = pending.pop();
                FlurryAgent.logEvent(pair.first, pair.second);
            }
        }
    }

    /**
     * Replaces the key for all later events, then behaves like activityStart(Activity).
     */
    public synchronized void activityStart(Activity activity, String flurryKey) {
        setFlurryKey(flurryKey);
        activityStart(activity);
    }

    public synchronized void activityStop(Activity activity) {
        sessionCount--;
        // The count is reset to zero before throwing, so one unmatched stop does not leave it
        // negative for later start and stop pairs.
        if (sessionCount < 0) {
            sessionCount = 0;
            throw new IllegalStateException("Illegal activityStop call. Have you call a activityStart method before?");
        }
        if (!TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.onEndSession(activity);
        }
    }

}
