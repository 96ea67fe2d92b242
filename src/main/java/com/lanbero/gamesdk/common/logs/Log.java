/*
 * Thin wrapper over android.util.Log; the one-argument i logs under the tag "GameSDK".
 */
package com.lanbero.gamesdk.common.logs;

/**
 * The SDK's logger, written to the platform log.
 */
public class Log {
    private static final String TAG = "GameSDK";

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}
