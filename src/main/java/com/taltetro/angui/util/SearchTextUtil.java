package com.taltetro.angui.util;

/**
 * Tells what kind of text was typed into a search box.
 */
public class SearchTextUtil {

	public static boolean isNumeric(String text) {
		return text.matches("[0-9]+");
	}

	public static boolean isAlphabetic(String text) {
		return text.matches("[a-zA-Z]+");
	}

	public static boolean isChinese(String text) {
		return text.matches("[\\u4e00-\\u9fa5]+");
	}
}
