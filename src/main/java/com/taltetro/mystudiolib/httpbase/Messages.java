package com.taltetro.mystudiolib.httpbase;

public class Messages {
	/**
	 * Shown by both handlers when a result comes back with null data for a valid task.
	 */
	public static String fallbackMessage = "\u5a11\u581f\u4f05\u95bf\u6b12\ue1e4";
	public static String errorText = "网络错误";
}
