// Stand-in for Baidu Mobstat SDK com.baidu.mobstat.StatService: statistics are not collected or sent.
package com.baidu.mobstat;

import android.content.Context;

/**
 * All methods are empty here, unlike Baidu Mobstat, which records usage.
 */
public class StatService {

    public static void setSessionTimeOut(int seconds) {
    }

    public static void setOn(Context context, int exceptionLog) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval) {
    }

    public static void setDebugOn(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
