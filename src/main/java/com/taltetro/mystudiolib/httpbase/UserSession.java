package com.taltetro.mystudiolib.httpbase;

/**
 * The logged-in user, shared across the process; a user is logged in while userId is set.
 */
public class UserSession {
	public static Integer userId;

	public static boolean isLoggedIn() {
		return (UserSession.userId!=null);
	}

	public static String sid;

	public static String userName;

}
