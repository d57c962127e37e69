/*
 * Receives the push SDK's callbacks once PushInitHelper.init registers this class with
 * PushManager, logging each event. It decodes message payloads to strings and forwards them to the
 * PushInitHelper singleton's pushCallback. The client id is stored in the "GeTui" shared
 * preferences under "cid". Each callback records the latest Context it was given.
 */
package com.evvenix.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiReceiveService extends GTIntentService {

    private Context context;

    public GetuiReceiveService() {
        Log.e("GTIntentService", "GetuiReceiveService()");
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid -> pid = " + pid);
        this.context = context;
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        this.context = context;
        if (msg == null) {
            Log.e("GTIntentService", "onReceiveMessageData -> msg = null");
            return;
        }

        // The bytes are decoded with the platform default charset; the message is dropped when the
        // payload is null or no pushCallback has been set.
        byte[] payload = msg.getPayload();

        if (payload != null && PushInitHelper.getInstance().getPushCallback() != null) {
            PushInitHelper.getInstance().getPushCallback().onMessage(context, new String(payload));
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        this.context = context;
        Log.e("GTIntentService", "cid onReceiveClientId -> clientid = " + clientId);

        SharedPreferences preferences = getSharedPreferences("GeTui", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putString("cid", clientId);
        // commit writes synchronously, so the id is on disk before this callback returns.
        mEditor.commit();
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        this.context = context;
        Log.e("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        this.context = context;
        Log.e("GTIntentService", "onReceiveCommandResult -> cmdMessage = " + cmdMessage.toString());
    }
}
