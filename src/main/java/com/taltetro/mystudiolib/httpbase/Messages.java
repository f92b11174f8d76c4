package com.taltetro.mystudiolib.httpbase;

public class Messages {
	/**
	 * Shown by both handlers when a result comes back with null data and no valid task id.
	 */
	public static String fallbackMessage = "消息错误";
	public static String errorText = "网络错误";
}
