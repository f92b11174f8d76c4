package com.taltetro.mystudiolib.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static final int NETWORK_NONE = -1;

    /**
     * The ConnectivityManager type of the connected network (TYPE_WIFI, TYPE_MOBILE ...), or
     * NETWORK_NONE when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }
}
