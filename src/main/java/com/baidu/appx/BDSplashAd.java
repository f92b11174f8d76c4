/*
 * Keeps the ad list from each successful load in a file, followed by the time it was saved. The
 * constructor reads that file back, drops null or rejected entries, and discards the whole list
 * once it is older than the first entry's `l()` value in seconds. The result goes to helper `c`.
 * The callback rewrites the file on success and forwards load results and ad event types to the
 * listener. `showAd` launches `BDActivity` with a view built from `c`, and only does so once
 * `c.c()` reports true.
 */
package com.baidu.appx;

import android.app.Activity;

import com.baidu.appx.a.e$a;
import com.baidu.appx.b.b;
import com.baidu.appx.i.e;
import com.baidu.appx.ui.i;
import com.baidu.appx.uikit.BDActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class BDSplashAd {
	/**
	 * The constructor reads this file and the callback writes it. Both sides use the same order,
	 * the list first and then a `Date`, so either side must keep that order.
	 */
	static final String b = e.b()
			+ File.separator + "splashAdInfos.dat";
	BDSplashAd$SplashAdListener a = null;

	private com.baidu.appx.a.e c = new com.baidu.appx.a.e();

	public BDSplashAd(Activity activity, String appid, String adplaceid) {
		BaiduAppX.a(activity.getApplicationContext(), appid);
		c.d = 7;
		c.e = activity;
		c.c = adplaceid;
		try {
			// A missing or unreadable file only prints a stack trace, so `c.f` keeps whatever
			// value it held before.
			c.f = a();
		} catch (ClassNotFoundException ee) {
			ee.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		c.g = new LoadCallback(this);
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<b> a() throws IOException, ClassNotFoundException {
		try (FileInputStream fileIn = new FileInputStream(b);
				ObjectInputStream in = new ObjectInputStream(fileIn)) {
        ArrayList<b> adInfos = (ArrayList<b>)in.readObject();
        if (adInfos != null) {
        	// Entries are removed in place and `i` advances only when nothing was removed, so the
        	// element that shifts into slot `i` is still checked.
        	int i = 0;
            while (i < adInfos.size()) {
                b adinfo = adInfos.get(i);
                if (adinfo == null || adinfo.a() == false) {
                    adInfos.remove(i);
                }
                else {
                    ++i;
                }
            }
        }
        boolean needRefresh = false;
        Date date = (Date)in.readObject();
        if (adInfos != null && adInfos.size() > 0) {
            b adinfo = adInfos.get(0);
            long l = adinfo.l();
            // Example: saved 100 s ago with `l()` of 300 gives a delta of 100, no refresh, and 200
            // passed to `c.a`. Saved 400 s ago instead sets `needRefresh` and passes 1.
            long delta = (System.currentTimeMillis() - date.getTime()) / 1000L;
            needRefresh = (delta - l > 0);
            long probability = needRefresh ? 1L : (l - delta);
            c.a(probability);
        }
        if (needRefresh) {
            // An empty list never triggers a refresh and is returned as an empty list.
            adInfos = null;
        }
        return adInfos;
		}
    }

	public void destroy() {
		if (c != null) {
			c.d();
		}
		this.c = null;
		this.a = null;
	}

	public boolean isLoaded() {
		return c.c();
	}

	public void loadAd() {
		c.b();
	}

	public void setAdListener(BDSplashAd$SplashAdListener listener) {
		this.a = listener;
	}

	public boolean showAd() {
		boolean shown = false;
		boolean registed = isLoaded();
		if (registed) {
			// The view is only built when the check on the stored activity returns false.
			registed = !com.baidu.appx.i.b.f(c.e);
			if (registed) {
				i splashView = new i(c);
				BDActivity.a(c.e, splashView);
				shown = true;
			}
		}
		return shown;
	}

	static class LoadCallback implements e$a {
		final BDSplashAd a;

		LoadCallback(BDSplashAd splashad) {
			a = splashad;
		}

		@Override
		public void multipleAdDidLoad(ArrayList<b> adInfos,
				boolean success) {
			if (success) {
				try {
					// The file is overwritten with the fresh list and the current time, in the
					// order that `a()` reads them back.
					try (FileOutputStream fileOut = new FileOutputStream(BDSplashAd.b);
							ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
						out.writeObject(adInfos);
						out.writeObject(new Date());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (a.a != null) {
					a.a.onAdvertisementDataDidLoadSuccess();
				}
			} else if (a.a != null) {
				a.a.onAdvertisementDataDidLoadFailure();
			}
		}

		@Override
		public boolean isValidAdInfo(b adinfo, boolean isCache) {
			// `P()` must hold in both cases. Cached entries then need a non-empty `J()`, while
			// fresh ones need a non-empty `d()`.
			boolean isValid = (adinfo.P() && (isCache ? !adinfo.J().isEmpty() : !adinfo
					.d().isEmpty()));
			return isValid;
		}

		@Override
		public void didUploadAdEventId(String eventid, int eventType) {
			if (a.a != null) {
				// Event types 8 and 9 both lead to the new-intent callback. Any type not listed
				// here is ignored.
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
}
