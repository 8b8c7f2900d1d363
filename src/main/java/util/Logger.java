package util;

import android.util.Log;

/**
 * The SDK's log lines, all under one tag unless the caller names its own.
 */
public class Logger {

    private static final String TAG = "GarnetixSDK";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
