package com.ixlara.reader.loader.log;

import android.util.Log;

/**
 * Debug log of the reader module: a message under a tag, written to logcat at debug level.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
