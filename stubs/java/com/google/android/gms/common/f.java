package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (obfuscated name kept, as the callers use it): thrown when the
 * services are there but need the user to repair them.
 */
public class f extends Exception {
	private static final long serialVersionUID = 1L;
}
