/*
 * Static switch over android.util.Log that writes debug, info and error under one tag only while
 * enabled, logging a null message as the text "null".
 */
package app.util;

import android.util.Log;

/**
 * The app's one log helper; AnguiApp turns it on for debuggable builds only.
 */
public class AppLog {
    private static final String TAG = "angui";
    /**
     * Starts true, so messages are logged until disableLogging is called.
     */
    private static boolean enabled = true;

    public static void enableLogging() {
        enabled = true;
    }

    public static void disableLogging() {
        enabled = false;
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        if (enabled) Log.e(TAG, String.valueOf(message));
    }
}
