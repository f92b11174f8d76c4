package com.taltetro.angui.fragment;

/**
 * Told when the last single-choice question is passed.
 */
public interface FinishListener {
	void onFinish();
}
