package com.mob.sdk.cache;

import android.content.Context;

/**
 * Stand-in for the Mob SDK's com.mob.sdk.cache.CacheManager, which asks the SDK's server whether
 * a cached report may be sent. There is no such server here, so no report is ever enabled.
 */
public class CacheManager {

    public static boolean isEnabled(Context context, String sentId) {
        return false;
    }

    public static void initialize(Context context) {
    }
}
