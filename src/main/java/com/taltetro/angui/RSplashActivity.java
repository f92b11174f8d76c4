/*
 * Shows a splash ad at launch and then opens SecActivity, skipping the ad entirely when no network
 * is connected. The ad listener's callbacks decide when to leave: a failure jumps at once, while
 * the ad's end jumps only if the window has focus, and otherwise pendingJump defers the jump until
 * onRestart.
 */
package com.taltetro.angui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.baidu.mobads.SplashAd;

public class RSplashActivity extends Activity {

	// 当跳转指令产生时，如果当前界面不处于onWindowFocusChanged状态，jump方法并不会真正执行跳转
	// 而是将标志待跳转的标志置为true，等待用户再次将APP拉回到前台时再执行真正的跳转过程
	public boolean pendingJump = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Boolean hasNetwork = false;
		if (cm != null) {
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					// Any one connected network counts as online; a null manager or network list
					// leaves hasNetwork false.
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						hasNetwork = true;
						break;
					}
				}
			}
		}
		// Without a connection the jump happens at once and no ad is asked for.
		if (!hasNetwork) {
			jumpToMain();
			return;
		}
		setContentView(R.layout.splash);
		RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.adsRl);
		// 加载开机广告欢迎
		SplashAdListener listener = new SplashAdListener(this);

		// The ad is displayed inside adsParent and reports to the listener, which carries out the
		// jump.
		new SplashAd(this, adsParent, listener, "YOUR_SPLASH_AD_PLACE_ID", true);

	}

	// 如果onCreate时并没有处于前台，则跳转掉起前台，如果当前已经处于前台则直接跳转
	final void jumpIfFocused() {
		Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
		// A second call with pendingJump already set jumps regardless of focus, which is how
		// onRestart completes a deferred jump.
		if (this.hasWindowFocus() || pendingJump) {
			startActivity(new Intent(this, SecActivity.class));
			finish();
		} else {
			pendingJump = true;
		}
	}

	// 真正的跳转过程
	final void jumpToMain() {
		// finish removes the splash from the back stack, so pressing back in SecActivity does not
		// return to it.
		startActivity(new Intent(this, SecActivity.class));
		finish();
	}

	// ========= 以下是跟app生命周期相关的一些操作 =============
	@Override
	protected void onRestart() {
		super.onRestart();
		if (pendingJump) {
			this.jumpIfFocused();
		}
	}

	// The ad's end or failure leads on to SecActivity
	static class SplashAdListener implements com.baidu.mobads.SplashAdListener {
		private final RSplashActivity activity;

		SplashAdListener(RSplashActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdPresent() {
			Log.i("RSplashActivity", "onAdPresent");
		}

		@Override
		public void onAdDismissed() {
			activity.jumpIfFocused();
		}

		@Override
		public void onAdFailed(String reason) {
			Log.i("RSplashActivity", "onAdFailed " + reason);
			// A failed ad moves on straight away, without the focus check.
			activity.jumpToMain();
		}

		@Override
		public void onAdClick() {
			Log.i("RSplashActivity", "onAdClick");
		}
	}

}
