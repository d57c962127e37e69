package com.mob.sdk.cache;

import android.content.Context;

/**
 * Stand-in for the Mob SDK's com.mob.sdk.cache.CacheWriter, which writes the SDK's reports for a
 * product and sends them. It keeps the product code; there is no SDK server to send to.
 */
public class CacheWriter {

    private static String productCode;

    public static synchronized void configure(Context context, String code) {
        productCode = code;
    }

    public static synchronized void start(Context context) {
    }
}
