package com.baidu.appx;

import com.baidu.appx.a.e$a;
import com.baidu.appx.b.b;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Load callback for BDSplashAd; persists ads for the next launch and forwards events to the
 * listener.
 */
class BDSplashAd$1 implements e$a {
	final BDSplashAd a;

	BDSplashAd$1(BDSplashAd splashad) {
		a = splashad;
	}

	@Override
	public void multipleAdDidLoad(ArrayList<b> adInfos,
			boolean success) {
		if (success) {
			try {
				// Writes list then Date; BDSplashAd.a() depends on this order.
				FileOutputStream fileOut = new FileOutputStream(BDSplashAd.b);
				try {
					ObjectOutputStream out = new ObjectOutputStream(fileOut);
					out.writeObject(adInfos);
					out.writeObject(new Date());
					out.close();
				} finally {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Success is reported even if writing the cache failed.
			if (a.a != null) {
				a.a.onAdvertisementDataDidLoadSuccess();
			}
		} else if (a.a != null) {
			a.a.onAdvertisementDataDidLoadFailure();
		}
	}

	@Override
	public boolean isValidAdInfo(b adinfo, boolean isCache) {
		// Cached ads are checked on J(), fresh ones on d(); both also need P().
		boolean isValid = (adinfo.P() && (isCache ? !adinfo.J().isEmpty() : !adinfo
				.d().isEmpty()));
		return isValid;
	}

	@Override
	public void didUploadAdEventId(String eventid, int eventType) {
		if (a.a != null) {
			// Event types 8 and 9 both mean a new intent; other types are ignored.
			switch (eventType) {
			case 2:
				a.a.onAdvertisementViewDidShow();
				break;

			case 8:
			case 9:
				a.a.onAdvertisementViewWillStartNewIntent();
				break;

			case 3:
				a.a.onAdvertisementViewDidClick();
				break;

			case 4:
				a.a.onAdvertisementViewDidHide();
				break;
			}
		}
	}
}
