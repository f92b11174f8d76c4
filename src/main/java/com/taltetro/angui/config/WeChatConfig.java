/*
 * Creates the WeChat SDK API object and registers the app with it, passing the same app id string
 * to both calls; any exception is printed and ignored.
 */
package com.taltetro.angui.config;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatConfig {
    public static void registerWeChat(Context context) {
        try {
            IWXAPI mwxapi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true);
            // 将应用的appId注册到微信
            mwxapi.registerApp("WECHAT_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
