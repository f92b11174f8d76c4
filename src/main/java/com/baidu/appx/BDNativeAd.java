/*
 * Sets up a native-ad wrapper. The constructor registers the app id and fills the fields of helper
 * `a` with the activity, the place id, the value 0 and a callback. `loadAd` then calls `a.b()`. On
 * each successful load the callback builds a fresh list of ad infos, which `isLoaded` and
 * `getAdInfos` report.
 */
package com.baidu.appx;

import android.app.Activity;

import com.baidu.appx.a.e$a;
import com.baidu.appx.a.e;
import com.baidu.appx.b.b;

import java.util.ArrayList;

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
		a.g = new LoadCallback(this);
	}

	public void loadAd() {
		a.b();
	}

	public void destroy() {
		if (a != null) {
			// Clearing the reference afterwards makes a second `destroy` call do nothing.
			a.d();
			a = null;
		}
	}

	public boolean isLoaded() {
		// A successful load that delivers an empty list keeps this false.
		boolean loaded = (b.size() > 0);
		return loaded;
	}

	public ArrayList<BDNativeAd$AdInfo> getAdInfos() {
		return b;
	}

	static class LoadCallback implements e$a {
		final BDNativeAd a;

		LoadCallback(BDNativeAd ad) {
			a = ad;
		}

		@Override
		public void didUploadAdEventId(String eventid, int eventType) {
		}

		@Override
		public void multipleAdDidLoad(ArrayList<b> adInfos,
				boolean success) {
			if (success) {
				ArrayList<BDNativeAd$AdInfo> infos = new ArrayList<BDNativeAd$AdInfo>();
				for (b adinfo : adInfos) {
					BDNativeAd$AdInfo info = new BDNativeAd$AdInfo(a, adinfo);
					infos.add(info);
				}
				// The list is replaced, not appended to, so a list returned earlier by
				// `getAdInfos` keeps the old batch. A failed load leaves the previous list in
				// place.
				a.b = infos;
			}
		}

		@Override
		public boolean isValidAdInfo(b adinfo, boolean isCache) {
			// An ad is accepted only when all three strings are non-empty. The cache flag plays no
			// part here.
			boolean isValid = (adinfo.f().length() > 0
					&& adinfo.q().length() > 0 && adinfo
					.e().length() > 0);
			return isValid;
		}
	}
}
