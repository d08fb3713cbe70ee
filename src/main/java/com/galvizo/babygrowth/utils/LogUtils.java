package com.galvizo.babygrowth.utils;

import android.util.Log;

/**
 * Logs under one tag. logInfo takes any values (an int, a String[] ...) and joins them.
 */
public class LogUtils {

    private static final String TAG = "babygrowth";

    public static void logInfo(Object... msg) {
        Log.i(TAG, join(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    private static String join(Object[] msg) {
        if (msg == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(String.valueOf(msg[i]));
        }
        return sb.toString();
    }
}
