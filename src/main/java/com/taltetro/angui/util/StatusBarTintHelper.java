/*
 * The constructor puts one hidden, full-width view at the top of the window's decor view, as tall
 * as the system status bar; setTintEnabled toggles its visibility and setTintColor paints it.
 */
package com.taltetro.angui.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draws a coloured view behind a translucent status bar (API 19-20, where the bar colour can't be
 * set directly).
 */
public class StatusBarTintHelper {
	private final View tintView;

	public StatusBarTintHelper(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// If the platform dimension is not found, id is 0 and the view is 0 pixels tall, so
		// enabling it shows nothing.
		int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		tintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		tintView.setLayoutParams(params);
		tintView.setVisibility(View.GONE);
		decor.addView(tintView);
	}

	public void setTintEnabled(boolean enabled) {
		tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		tintView.setBackgroundColor(color);
	}
}
