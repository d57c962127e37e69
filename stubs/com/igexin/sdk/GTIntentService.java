package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Stand-in for the Getui push SDK's GTIntentService, which can't be had here. The SDK hands each
 * event to the app's registered subclass by starting it with an intent: EXTRA_EVENT names the event
 * and the matching extra carries its data; the callback runs on the service's worker thread.
 */
public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_EVENT = "gt_event";
    public static final String EVENT_PID = "pid";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_CLIENT_ID = "clientid";
    public static final String EVENT_ONLINE = "online";
    public static final String EVENT_COMMAND = "command";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (EVENT_PID.equals(event)) {
            onReceiveServicePid(context, intent.getIntExtra(EVENT_PID, 0));
        } else if (EVENT_MESSAGE.equals(event)) {
            onReceiveMessageData(context, (GTTransmitMessage) intent.getSerializableExtra(EVENT_MESSAGE));
        } else if (EVENT_CLIENT_ID.equals(event)) {
            onReceiveClientId(context, intent.getStringExtra(EVENT_CLIENT_ID));
        } else if (EVENT_ONLINE.equals(event)) {
            onReceiveOnlineState(context, intent.getBooleanExtra(EVENT_ONLINE, false));
        } else if (EVENT_COMMAND.equals(event)) {
            onReceiveCommandResult(context, (GTCmdMessage) intent.getSerializableExtra(EVENT_COMMAND));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
