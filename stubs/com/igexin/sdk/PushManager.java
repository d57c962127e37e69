package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager, which can't be had here. It behaves
 * as on a device with no push service: nothing is registered with any server, and alias calls
 * report that they were not accepted.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }
}
