package com.google.android.gms.common;

/**
 * Stand-in for Google Play services: the codes that tell whether the services can be used.
 */
public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
