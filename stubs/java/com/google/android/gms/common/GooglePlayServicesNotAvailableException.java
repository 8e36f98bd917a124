package com.google.android.gms.common;

/**
 * Stand-in for Google Play services: thrown when the services are not available.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
