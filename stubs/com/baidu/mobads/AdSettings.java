// Stand-in for Baidu Mobads SDK com.baidu.mobads.AdSettings: keywords are kept for no ad request.
package com.baidu.mobads;

public class AdSettings {

    public static void setKey(String[] keywords) {
    }
}
