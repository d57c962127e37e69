package com.aldatro.bus.base.support.component.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Decides whether ExceptionManager shows a throwable as an out-of-memory report: only in a
 * debuggable build, and only when the throwable or one of its causes is an OutOfMemoryError.
 */
public class OomDetector {

    private OomDetector() {
    }

    public static boolean shouldReport(Context context, Throwable t) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return false;
        }
        // The depth cap guards against a cause chain that loops back on itself.
        int depth = 0;
        for (Throwable cause = t; cause != null && depth < 16; cause = cause.getCause(), depth++) {
            if (cause instanceof OutOfMemoryError) {
                return true;
            }
        }
        return false;
    }
}
