/*
 * Deprecated static shims forwarding product configuration and startup to CacheWriter; both
 * methods lock the LegacyWrapper class, so calls never overlap.
 */
package com.mob.a.compat;

import android.content.Context;

import com.mob.sdk.cache.CacheWriter;

@Deprecated
public class LegacyWrapper {

    public synchronized static void configure(Context context,
            String productCode) {
        CacheWriter.configure(context, productCode);
    }

    public synchronized static void start(Context context) {
        CacheWriter.start(context);
    }

}
