package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Stand-in for the advertising id client of Google Play services. No such service is on the device,
 * so no id is ever given.
 */
public class AdvertisingIdClient {
	/** Always throws {@link GooglePlayServicesNotAvailableException}: the service is not available. */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException("Google Play services is not available");
	}

	/** The advertising id and whether the user asked to limit ad tracking. */
	public static class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		private Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
