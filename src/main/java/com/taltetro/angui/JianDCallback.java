package com.taltetro.angui;

/**
 * Gets the pick of NavigatoDlg: category is the 1-based entry of its spinner (0 for the error
 * lists), number the 1-based question number.
 */
public interface JianDCallback {
	void onSelected(int category, int number);
}
