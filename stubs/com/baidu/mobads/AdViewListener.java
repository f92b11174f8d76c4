// Stand-in for Baidu Mobads SDK com.baidu.mobads.AdViewListener (vendor jar, not on Maven Central).
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdSwitch();
}
