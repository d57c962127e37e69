/*
 * Receives Huawei push SDK events and passes their payloads to callbacks held by PushInitHelper. A
 * new token is put in PushCommon.deviceToken, saved to the user provider under tokenKey when it
 * changed, and reported. Pass-through messages are decoded as UTF-8 and forwarded at once to the
 * push callback. Notification opens and button clicks cancel the shown notification, merge the
 * JSON array in "pushMsg" into one object and deliver it to the token callback after delayMillis.
 * Every event then goes on to the superclass.
 */
package com.evvenix.push.huawei;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.base.AppManager;
import com.evvenix.push.PushCommon;
import com.evvenix.push.PushInitHelper;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiMessagReceiver extends PushEventReceiver {

    private String tag = HuaweiMessagReceiver.class.getSimpleName();

    /**
     * Key under which the last token is kept in the user provider's stored values.
     */
    private String tokenKey = "KEY_TOKEN";

    /**
     * Wait in milliseconds between a notification click and its callback.
     */
    private int delayMillis = 2000;
    /**
     * The static field is set first, then the stored copy, then the report. Because saveToken
     * swallows its own exceptions, PushCommon.deviceToken and the report still get the new token
     * if storing fails.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        PushCommon.deviceToken = token;
        saveToken(token);
        PushCommon.reportDeviceToken(token);
        Log.d(tag, content);

    }

    /**
     * Writes only when the token is non-empty and differs from the stored one. An empty old value
     * or a changed token leads to a write, and an equal token skips it. Any exception from the
     * provider is printed and swallowed.
     */
    private void saveToken(String token) {
  
        try{
            String oldToken = AppManager.getInstance().getUserProvider().getStoredValue(tokenKey);
            if (!TextUtils.isEmpty(token)) {
                if (TextUtils.isEmpty(oldToken)) {
                                /* 未存储过token  */
                    AppManager.getInstance().getUserProvider().putStoredValue(tokenKey, token);
                } else {
                    if (!token.equals(oldToken)) {
                                    /* token 改变  */
                        AppManager.getInstance().getUserProvider().putStoredValue(tokenKey, token);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Decodes the bytes as UTF-8 once for the log and again for the callback. Returns false in
     * every case, including after an exception, which is printed.
     */
    @Override
    public boolean onPushMsg(Context paramContext, byte[] msg, Bundle bundle) {
        try {
            String content = "Receive a Push pass-by message： " + new String(msg, "UTF-8");

            if (PushInitHelper.getInstance().getPushCallback() != null) {

               PushInitHelper.getInstance().getPushCallback().onMessage(paramContext,new String(msg, "UTF-8"));
            }

            Log.d(tag, content);



        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only opened notifications and button clicks get the cancel-and-forward steps. Other
        // events fall through to the logging and super call below.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as the default 0, and then nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            try {
                // pushMsg must be a JSON array of objects, and later items win on duplicate keys:
                // [{"a":1},{"a":2,"b":3}] becomes {"a":2,"b":3}. Anything else throws
                // JSONException, which is printed, and no callback is scheduled.
                JSONArray array = new JSONArray(content);
                JSONObject obj = new JSONObject();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    copyJsonKeys(itemObj, obj);
                }
                Log.d(tag, "new JsonObj=" + obj.toString());

                // The click callback runs two seconds later on the main thread, which is not held.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PushInitHelper.getInstance().getTokenCallback() != null) {
                            PushInitHelper.getInstance().getTokenCallback().onMessage(context, obj.toString());
                        }
                    }
                }, delayMillis);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String content = "receive extented notification message: " + extras.getString("pushMsg");
        Log.d(tag, content);
        // Reached for every event, also after a parse failure, so the superclass still sees it.
        super.onEvent(context, event, extras);
    }

    /**
     * Only logs the connection state; nothing else reacts to it.
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            Log.d(tag, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shallow merge: each key of source is put into target, replacing any value already there. A
     * failing key is printed and skipped, and the loop goes on with the rest.
     */
    public static void copyJsonKeys(JSONObject source, JSONObject target) {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            try {
                String str = keys.next();
                target.put(str, source.get(str));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
