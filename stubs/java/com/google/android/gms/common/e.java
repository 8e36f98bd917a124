package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (obfuscated name kept, as the callers use it): thrown when the
 * services are not available.
 */
public class e extends Exception {
	private static final long serialVersionUID = 1L;

	public e(String message) {
		super(message);
	}
}
