/*
 * Provides static tracking entry points that take a context and event names. trackClick puts its
 * second string into a local Properties object under "zybtj_click". The other methods take their
 * arguments without acting on them.
 */
package com.evvenix;

import android.content.Context;

import java.util.Properties;

public class ClickTracker {
    public ClickTracker() {
    }

    public static void trackEvent(Context paramContext, String paramString) {
    }

    public static void trackClick(Context paramContext, String paramString1, String paramString2) {
        Properties localProperties = new Properties();
        localProperties.setProperty("zybtj_click", paramString2);
    }

    public static void trackEventWithValues(Context paramContext, String paramString, String... paramVarArgs) {
    }

    public static void startTracking(Context paramContext) {
    }

    public static void stopTracking(Context paramContext) {
    }
}
