/*
 * Writes log lines under TAG, each prefixed with the calling thread's id. Debug lines appear only
 * when DEBUG is set, which starts from Log.isLoggable at VERBOSE. Errors are always logged.
 */
package com.evvenix.support.component.volley;

import android.util.Log;

import java.util.Locale;

/**
 * Logging helper of the request layer.
 */
public class Log2 {
    public static String TAG = "Volley";

    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void debug(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, buildMessage(format, args));
        }
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, buildMessage(format, args));
    }

    public static void error(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    private static String buildMessage(String format, Object... args) {
        // Without args the format is used as is, so a literal % in a plain message is not parsed.
        // For example, thread 12 logging "hi" gives "[12] hi".
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        return String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), msg);
    }
}
