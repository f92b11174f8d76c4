package com.taltetro.mystudiolib.httpbase;

/**
 * Static fields shared across the process; the base URL counts as set once it is non-null.
 */
public class UserSession {
	public static int connectTimeout;

	public static boolean isBaseUrlSet() {
		return (UserSession.apiBaseUrl!=null);
	}

	public static String apiBaseUrl;

	public static String apiKey;

}
