/*
 * Colours or clears the status bar for an activity, choosing the method by API level. From 21 the
 * window sets the colour itself. On 19 and 20 the bar is made translucent, and a tint helper gets
 * the colour. Below 19 both methods do nothing.
 */
package com.taltetro.angui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
	
	/**
	 * 设置状态栏的颜色
	 */
	public static void setStatusBarColor(Activity activity,int color){
		if (Build.VERSION.SDK_INT >= 21){
			activity.getWindow().setStatusBarColor(color);
		} else if (Build.VERSION.SDK_INT >= 19){
			// On 19 and 20 the window has no status bar colour call, so the bar is made
			// translucent and StatusBarTintHelper is given the colour.
			setTranslucentStatus(activity);
			StatusBarTintHelper tintManager = new StatusBarTintHelper(activity);
			tintManager.setTintEnabled(true);
			tintManager.setTintColor(color);
		}
	}
	/**
	 * 设置状态栏透明
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setTranslucentStatus(Activity activity){
		if (Build.VERSION.SDK_INT >= 21){
			View decorView = activity.getWindow().getDecorView();
			// Content is laid out under the status bar with stable insets. The window must draw
			// system bar backgrounds for the transparent colour to take effect.
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= 19){
			Window window = activity.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// The flag is OR-ed into the existing flags, so other window flags are kept.
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(layoutParams);
		}
	}
			
	
	
}
