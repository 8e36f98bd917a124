package com.elrorio.adsdk.net;

/**
 * A request that failed: the HTTP status, or -1 when no answer came.
 */
public class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int code;

	public NetworkException(int code) {
		// The message carries the code, for example "Network error 404" or "Network error -1".
		super("Network error " + code);
		this.code = code;
	}

	public NetworkException(int code, Throwable cause) {
		super("Network error " + code, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
