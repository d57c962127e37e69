package com.evvenix.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The service the Getui SDK runs its push connection in, started by PushManager.initialize (see
 * PushInitHelper). It keeps running once started so the connection outlives the screens; nothing
 * binds to it.
 */
public class GetuiPushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GetuiPushService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
