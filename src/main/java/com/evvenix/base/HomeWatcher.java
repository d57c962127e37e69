package com.evvenix.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home key. The system closes its dialogs when Home is pressed and says
 * why in the ACTION_CLOSE_SYSTEM_DIALOGS broadcast: "homekey" for a press, "recentapps" for a
 * long press (the recent apps list).
 */
public class HomeWatcher {

    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface OnHomeListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter;
    private OnHomeListener listener;
    private HomeReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomeListener(OnHomeListener listener) {
        this.listener = listener;
        this.receiver = new HomeReceiver();
    }

    /** Starts listening; does nothing before a listener is set or while already listening. */
    public void start() {
        if (receiver != null && !receiver.registered) {
            context.registerReceiver(receiver, filter);
            receiver.registered = true;
        }
    }

    public void stop() {
        if (receiver != null && receiver.registered) {
            context.unregisterReceiver(receiver);
            receiver.registered = false;
        }
    }

    private class HomeReceiver extends BroadcastReceiver {

        boolean registered;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    }
}
