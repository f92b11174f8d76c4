// Stand-in for Baidu Mobads SDK com.baidu.mobads.SplashAdListener (vendor jar, not on Maven Central).
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
