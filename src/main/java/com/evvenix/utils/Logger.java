/*
 * Wraps android.util.Log at the info, debug and error levels, gated by the mutable static flag
 * enabled. The one-argument forms log under DEFAULT_TAG "LOG", and every message passes through
 * nullToEmpty first.
 */
package com.evvenix.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

    public final static String EMPTY_TAG = "";
    public final static String DEFAULT_TAG = "LOG";

    /**
     * Set this to false to silence every method; it is read again on each call.
     */
    public static boolean enabled = true;

    public static void info(String message) {
        String text = nullToEmpty(message);
        if (enabled) {
            info(DEFAULT_TAG, text);
        }
    }

    @NonNull
    private static String nullToEmpty(String message) {
        // Maps both null and "" to EMPTY_TAG, the empty string, so Log never receives a null
        // message.
        return TextUtils.isEmpty(message) ? EMPTY_TAG : message;
    }

    public static void info(String tag, String message) {
        String text = nullToEmpty(message);

        if (enabled) {
            Log.i(tag, text);
        }
    }

    public static void debug(String message) {
        String text = nullToEmpty(message);
        if (enabled) {
            debug(DEFAULT_TAG, text);
        }
    }

    public static void debug(String tag, String message) {
        String text = nullToEmpty(message);
        if (enabled) {
            Log.d(tag, text);
        }
    }

    public static void error(String message) {
        String text = nullToEmpty(message);
        if (enabled) {
            error(DEFAULT_TAG, text);
        }
    }

    public static void error(String tag, String message) {
        String text = nullToEmpty(message);
        if (enabled) {
            Log.e(tag, text);
        }
    }

}
