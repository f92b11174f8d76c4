// Stand-in for Baidu Mobads SDK com.baidu.mobads.InterstitialAd: loading reports that no ad came.
package com.baidu.mobads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private InterstitialAdListener listener;

    public InterstitialAd(Activity activity, String adPlaceId) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed("no ad");
                }
            }
        });
    }

    /**
     * Does nothing in this stub, whereas the Baidu SDK displays an interstitial that has finished
     * loading.
     */
    public void showAd(Activity activity) {
    }

    public void destroy() {
        listener = null;
    }
}
