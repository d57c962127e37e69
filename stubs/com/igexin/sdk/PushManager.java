package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager, which can't be had here. It behaves
 * as on a device with no push service: the app's own push service is started and stopped, but
 * nothing is registered with any server, and alias calls report that they were not accepted.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> userServiceClass;
    private Class<?> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the app's service that hosts the push connection; no server answers it. */
    public void initialize(Context context, Class<?> userServiceClass) {
        this.userServiceClass = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
    }

    /** The app's GTIntentService that messages, client ids and results would be handed to. */
    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    /** Stops the push service started by initialize, if any. */
    public void stopService(Context context) {
        if (userServiceClass != null) {
            context.stopService(new Intent(context, userServiceClass));
        }
    }

    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }
}
