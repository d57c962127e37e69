/*
 * Deprecated static shims forwarding enablement checks and initialization to CacheManager; both
 * methods lock the LegacyBridge class, so they never run concurrently.
 */
package com.mob.a.compat;

import android.content.Context;

import com.mob.sdk.cache.CacheManager;

@Deprecated
public class LegacyBridge {

    public synchronized static boolean isEnabled(Context context,
            String sentId) {
        return CacheManager.isEnabled(context, sentId);
    }

    public synchronized static void initialize(Context context) {
        CacheManager.initialize(context);
    }

}
