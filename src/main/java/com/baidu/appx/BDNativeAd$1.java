package com.baidu.appx;

import com.baidu.appx.a.e$a;
import com.baidu.appx.b.b;

import java.util.ArrayList;

/**
 * Load callback for BDNativeAd; only successful loads touch the ad list.
 */
class BDNativeAd$1 implements e$a {
	final BDNativeAd a;

	BDNativeAd$1(BDNativeAd ad) {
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
			// Replaces the list rather than appending, so a failed load leaves the previous ads
			// visible and a successful one drops them.
			a.b = infos;
		}
	}

	@Override
	public boolean isValidAdInfo(b adinfo, boolean isCache) {
		// An ad is kept only when all three strings are non-empty; a null string here would throw.
		boolean isValid = (adinfo.f().length() > 0
				&& adinfo.q().length() > 0 && adinfo
				.e().length() > 0);
		return isValid;
	}
}
