package com.google.android.gms.ads.a;

import android.content.Context;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;

import java.io.IOException;

/**
 * Stand-in for the advertising id info of Google Play services (obfuscated names kept, as the
 * callers use them). No such service is on the device, so no id is ever given.
 */
public class a {
	private final String id;

	private a(String id) {
		this.id = id;
	}

	/** Always throws {@link e}: the service is not available. */
	public static a b(Context context) throws IOException, e, f {
		throw new e("Google Play services is not available");
	}

	/** The advertising id. */
	public String a() {
		return id;
	}
}
