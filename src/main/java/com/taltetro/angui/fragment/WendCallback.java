package com.taltetro.angui.fragment;

/**
 * Told when paging runs past the end of the question-and-answer section: direction 1 after the
 * last question, -1 before the first.
 */
public interface WendCallback {
	void onBoundaryReached(int direction);
}
