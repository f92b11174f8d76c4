package com.baidu.appx;

import android.app.Activity;

import com.baidu.appx.a.e;

import java.util.ArrayList;

/**
 * Native ad wrapper; ads become available only after the load callback replaces the list held in
 * b.
 */
public class BDNativeAd {
	public static final int AdClickTypeDownloadApp = 0;
	public static final int AdClickTypeOpenUrl = 1;
	e a = new e();
	ArrayList<BDNativeAd$AdInfo> b = new ArrayList<BDNativeAd$AdInfo>();

	public BDNativeAd(Activity activity, String appid, String adplaceid) {
		BaiduAppX.a(activity.getApplicationContext(), appid);
		a.e = activity;
		a.c = adplaceid;
		a.d = 0;
		a.g = new BDNativeAd$1(this);
	}

	public void loadAd() {
		a.b();
	}

	public void destroy() {
		// Guarded because destroy nulls a; a second call is a no-op, but loadAd after destroy will
		// throw.
		if (a != null) {
			a.d();
			a = null;
		}
	}

	public boolean isLoaded() {
		boolean loaded = (b.size() > 0);
		return loaded;
	}

	public ArrayList<BDNativeAd$AdInfo> getAdInfos() {
		return b;
	}
}
