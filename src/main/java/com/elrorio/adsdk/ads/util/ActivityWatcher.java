package com.elrorio.adsdk.ads.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Follows which activities of the app are started, so {@link ActivityUtil#isHome} can tell when
 * none is.
 */
public class ActivityWatcher {

	/**
	 * Holds the started activities themselves; each one leaves the set on onActivityStopped.
	 */
	private static final Set<Activity> started = new HashSet<Activity>();

	private static Application application;

	/**
	 * Watches the activity's application from now on; registering again does nothing.
	 */
	public static synchronized void register(Activity activity) {
		// Only the first application is watched. Later calls change nothing.
		if (application != null)
			return;
		// Activities started before this call are not in the set until they start again, so the
		// caller counts only from its next onStart.
		application = activity.getApplication();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity a) {
				started.add(a);
			}

			@Override
			public void onActivityStopped(Activity a) {
				started.remove(a);
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) { }

			@Override
			public void onActivityResumed(Activity a) { }

			@Override
			public void onActivityPaused(Activity a) { }

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) { }

			@Override
			public void onActivityDestroyed(Activity a) { }
		});
	}

	static synchronized boolean isAnyStarted() {
		return !started.isEmpty();
	}
}
