package com.taltetro.angui.fragment;

/**
 * Told when paging runs past the end of a section: direction 1 after the last question, -1 before
 * the first.
 */
public interface PanduanPageNavigator {
	void switchPage(int direction);
}
