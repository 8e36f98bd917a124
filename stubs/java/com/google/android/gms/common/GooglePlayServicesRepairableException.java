package com.google.android.gms.common;

/**
 * Stand-in for Google Play services: thrown when the services are there but need the user to
 * repair them.
 */
public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * Unlike Play services, this exception keeps no status code or repair intent.
	 */
	private static final long serialVersionUID = 1L;
}
