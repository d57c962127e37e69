package com.evvenix.utils;

import android.content.Context;

import com.evvenix.AppGlobals;

/**
 * Identity of the installed app.
 */
public class AppInfo {

    /** The key naming this app's stored files: its package name ("" before the app is set up). */
    public static String getAppKey() {
        Context context = AppGlobals.getInstance().getContext();
        return context == null ? "" : context.getPackageName();
    }
}
