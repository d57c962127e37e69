package com.evvenix.base;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide application references, set by the Application at start.
 */
public class AppContext {

    public static Context appContext;

    public static Application application;

    public static Context context;

    /** Activities started and not yet stopped; above 0 means the app is in the foreground. */
    public static int startedActivityCount = 0;

    /** The activity to start again after the server environment is changed. */
    public static Class<?> restartClass;

    public static boolean isForeground() {
        return startedActivityCount > 0;
    }
}
