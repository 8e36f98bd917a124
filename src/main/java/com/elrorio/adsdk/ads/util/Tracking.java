/*
 * Process-wide wrapper over EventTracker; getInstance lazily creates one Tracking under a class
 * lock. The constructor catches any Throwable from EventTracker.getInstance, and when no tracker
 * results, every method does nothing. trackEvent either maps the local EventType to the matching
 * EventTracker.Event or forwards a raw event name, in both cases with the context data. Activity
 * start and stop calls are passed straight through.
 */
package com.elrorio.adsdk.ads.util;

import android.app.Activity;
import android.content.Context;

import com.elrorio.analytics.EventTracker;

import java.util.Map;

public class Tracking {
  private static final String TAG = "Tracking";

  private static Tracking instance = null;

  private EventTracker eventTracker;
  
  public static synchronized Tracking getInstance(Context context) {
    if (instance == null) {
      instance = new Tracking(context);
    }
    return instance;
  }

  private Tracking(Context context) {
    try {
      eventTracker = EventTracker.getInstance(context);
    } catch (Throwable t) {
      AdLog.info(TAG, "No track service found");
    }
  }

  public void trackEvent(EventType event, Map<String, String> contextData) {
    if (eventTracker != null) {
      EventTracker.Event e = null;
      // Every EventType constant has a case, so for a non-null event, e is always set before
      // sendEvent.
      switch (event) {
      case ADPATH_CONV:
        e = EventTracker.Event.ADPATH_CONV;
        break;

      case CLICK:
        e = EventTracker.Event.CLICK;
        break;
      case IMPRESSION:
        e = EventTracker.Event.IMPRESSION;
        break;
      case TARGET_URL:
        e = EventTracker.Event.TARGET_URL;
        break;
      }
      eventTracker.sendEvent(e, contextData);
    }
  }
  
  public void trackEvent(String event, Map<String, String> contextData) {
    if (eventTracker != null) {
      eventTracker.sendEvent(event, contextData);
    }
  }

  public void onActivityStart(Activity activity) {
    if (eventTracker != null) {
      eventTracker.activityStart(activity);
    }
  }

  public void onActivityStop(Activity activity) {
    if (eventTracker != null) {
      eventTracker.activityStop(activity);
    }
  }

  public static enum EventType {
    CLICK, IMPRESSION, ADPATH_CONV, TARGET_URL
  }
}
