/*
 * Receives Xiaomi push SDK callbacks, forwards message content to callbacks held by PushInitHelper
 * and records command results in instance fields. Pass-through content goes straight to the push
 * callback, while arrived notifications only record their topic, alias or account. A clicked
 * notification's content is merged from a JSON array into one object and handed to the token
 * callback after a blocking delay. If the content is not such an array, it is handed over raw.
 * Register, alias, topic and accept-time results update the matching fields only on a zero result
 * code.
 */
package com.evvenix.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.push.PushInitHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    /**
     * Latest registration id, alias, topic, account and accept window seen by this receiver
     * instance. The shown code writes them and only logs regId.
     */
    private String regId;
    private String alias;
    private String topic;
    private String userAccount;
    private String acceptTimeStart;
    private String acceptTimeEnd;

    private String lastCommand;
    private String lastCommandArg;
    /**
     * Content of the most recent message, overwritten by each pass-through, click or arrival
     * callback.
     */
    private String content;

    private long lastReceivedTime = -1;

    private final String logTag = XiaoMiMessageReceiver.class.getSimpleName();

    /**
     * Milliseconds the click handler sleeps before calling back.
     */
    private int delayMillis = 2000;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(logTag, "onReceivePassThroughMessage is called. " + message.toString());

        content = message.getContent();
        // Only the first non-empty one of topic, alias and user account is recorded, in that
        // order. For example, a message with both a topic and an alias updates topic only.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }

        // Forwarded unchanged and without delay. With no push callback set, the content is only
        // kept in the field.
        if (PushInitHelper.getInstance().getPushCallback() != null) {

            PushInitHelper.getInstance().getPushCallback().onMessage(context, content);
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v(logTag, "onNotificationMessageClicked is called. " + message.toString());

        content = message.getContent();

        try {
            // Content that is not a JSON array, or any element that is not an object, throws
            // JSONException and lands in the fallback below.
            JSONArray array = new JSONArray(content);
            JSONObject obj = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                copyJsonKeys(itemObj, obj);
            }
            Log.d(logTag, "new JsonObj=" + obj.toString());

            try {
                // Blocks the calling thread for delayMillis. An interrupt is printed, and the
                // callback then simply runs sooner.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (PushInitHelper.getInstance().getTokenCallback() != null) {
                PushInitHelper.getInstance().getTokenCallback().onMessage(context, obj.toString());
            }

        } catch (JSONException e1) {
            if (PushInitHelper.getInstance().getTokenCallback() != null) {
                PushInitHelper.getInstance().getTokenCallback().onMessage(context, content);
            }
        }

    }

    /**
     * Shallow merge: each source key is put into target, replacing earlier values, so later array
     * items win on duplicate keys. A failing key is printed and the rest are still copied.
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

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(logTag, "onNotificationMessageArrived is called. " + message.toString());

        content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v(logTag, "onCommandResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments read as null rather than throwing; a one-argument result gives cmdArg2
        // null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        Log.v(logTag, "onReceiveRegisterResult mRegId. " + cmdArg1);
        // Commands are matched by exact string, and unknown ones are ignored. A nonzero result
        // code leaves the stored value as it was.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
            }

            Log.v(logTag, "onReceiveRegisterResult mRegId. " + regId);
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // Unsetting stores the argument just as setting does, and the topic pair below follows
            // the same pattern.
            if (message.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                // The accept window takes its start from the first argument and its end from the
                // second.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(logTag, "onReceiveRegisterResult is called. " + message.toString());

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                regId = cmdArg1;
                Log.v(logTag, "onReceiveRegisterResult mRegId. " + regId);
            }

        }
    }


}
