package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient, which can't be had here.
 * It behaves as on a device with no push service: registration and alias calls reach no server and
 * do nothing, so no register or alias result ever comes back.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }
}
