/*
 * Static helpers that format a message, add a throwable's stack trace when one is given, and write
 * the result to Android's log under ImageLoader.LOG_TAG. Each public method fixes the priority and
 * forwards to printLog; debug output also needs debugEnabled and all output needs enabled.
 */
package com.evvenix.glide.wrapper.log;

import android.util.Log;

import com.evvenix.glide.wrapper.core.ImageLoader;

public class ImageLogger {
    private static volatile boolean enabled = true;
    private static volatile boolean debugEnabled = false;

    /**
     * Positional format: the message, a newline, then the stack trace text.
     */
    private static final String messageFormat = "%1$s\n%2$s";

    private ImageLogger() {
    }

    public static void setEnabled(final boolean enabled) {
    }

    public static void setDebugEnabled(final boolean debugEnabled) {
    }

    public static void logDebug(final String message, final Object... args) {
        if (debugEnabled)
            printLog(Log.DEBUG, null, message, args);
    }

    public static void logInfo(final String message, final Object... args) {
        printLog(Log.INFO, null, message, args);
    }

    public static void logWarning(final String message, final Object... args) {
        printLog(Log.WARN, null, message, args);
    }

    public static void logException(final Throwable throwable) {
        printLog(Log.ERROR, throwable, null);
    }

    public static void logError(final String message, final Object... args) {
        printLog(Log.ERROR, null, message, args);
    }

    public static void logThrowable(final Throwable throwable, final String message, final Object... args) {
        printLog(Log.ERROR, throwable, message, args);
    }

    /**
     * print log
     *
     * @param priority  priority
     * @param throwable throwable
     * @param message   message
     * @param args      args
     */
    private static void printLog(final int priority, final Throwable throwable, final String message, final Object... args) {
        if (!enabled) return;

        // With no args the message is used as is, so a literal % survives; logException reaches
        // here with a null message.
        String log = args.length > 0 ? String.format(message, args) : message;

        if (throwable != null) {
            // A null message falls back to the throwable's own message before the trace is
            // appended.
            log = log == null ? throwable.getMessage() : log;
            log = String.format(messageFormat, log, Log.getStackTraceString(throwable));
        }
        Log.println(priority, ImageLoader.LOG_TAG, log);
    }

}
