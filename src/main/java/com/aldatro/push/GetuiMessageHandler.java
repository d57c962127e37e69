package com.aldatro.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evvenix.push.callback.PassThroughListener;
import com.evvenix.res.R;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.Logger;
import com.evvenix.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles pass-through push messages. It routes each message by its JSON "type": a broadcast for
 * 0/1, a toast for 4, and a system notification for 2, 5, 7 and 160.
 */
public class GetuiMessageHandler implements PassThroughListener{

    /**
     * Holds the last Context passed to onMessage. showNotification reads it, so it must be
     * assigned before any branch runs.
     */
    private static Context appContext;

    @Override
    public void onMessage(Context context,String strData) {
        String data = new String(strData);
        Logger.error("handleGetuiMsg="+data);

        // If parsing fails, type stays "" and no branch matches. A null resultJson therefore never
        // reaches the branches that dereference it.
        String type = "";
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(data);

            type = resultJson.getString(GetuiConstants.TYPE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appContext = context;
        if (GetuiConstants.TYPE_ZERO.equals(type) || GetuiConstants.TYPE_ONE.equals(type)) {
            Intent intent = new Intent();
            // Counters are forwarded as strings. If any of the three is missing, the remaining
            // puts are skipped, but the broadcast is still sent.
            intent.setAction(BroadcastActions.getNotifyAction(context));
            intent.putExtra(GetuiConstants.GETUI_TYPE_KEY, type);
            intent.putExtra(GetuiConstants.IS_UP_DATA_KEY, true);
            intent.putExtra(GetuiConstants.GETUI_VALUE, true);
            if (resultJson != null) {
                try {
                    intent.putExtra("totalNum", resultJson.getString("totalNum"));
                    intent.putExtra("notificationNum", resultJson.getString("notificationNum"));
                    intent.putExtra("announcementNum", resultJson.getString("announcementNum"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            appContext.sendBroadcast(intent);
        } else if (GetuiConstants.TYPE_FOUR.equals(type)) {//弹窗
            showMessageAsync(context,data);
        } else if (GetuiConstants.TYPE_TWO.equals(type)) {//帖子
            try {
                showNotification(type,resultJson.getString("title"),resultJson.getString("content"),resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (GetuiConstants.TYPE_151.equals(type) || GetuiConstants.TYPE_152.equals(type)) {
            try {
                // Each getString throws if its key is missing. The catch then drops the message
                // without showing anything.
                JSONObject jsonObject = resultJson.getJSONObject("custom_content");
                if (jsonObject != null) {
                    TextUtils.isEmpty(jsonObject.getString("user_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(GetuiConstants.TYPE_FIVE.equals(type)){//相册
            try {
                showNotification(type,resultJson.getString("title"),resultJson.getString("content"),resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(GetuiConstants.TYPE_160.equals(type)){
            try {
                JSONObject object = (JSONObject)resultJson.get("custom_content");
                String id = object.getString("id");
                // A type 160 message shows a notification only when custom_content has a non-empty
                // id. Its text comes from custom_content's "msg", and its title is optional.
                if(!TextUtils.isEmpty(id)){
                    String content = object.getString("msg");
                    showNotification(type,resultJson.optString("title"),content,id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(GetuiConstants.TYPE_SEVEN.equals(type)){
            try {
                String contentText = resultJson.getString("content");
                showNotification(type,resultJson.getString("title"),contentText,resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The toast runs on a new thread. That thread needs its own Looper for the toast to work.
     */
    private static void showMessageAsync(final Context context, String data) {
        try {
            JSONObject resultJson = new JSONObject(data);
            final String msg = resultJson.getString("msg");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    ToastUtils.showShortToast(context, msg);
                    // loop() does not return here, so each toast message keeps one thread alive.
                    Looper.loop();
                }
            });
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showNotification(String type,String title,String content,String id) {
        // Empty title or content is replaced with a single space, so the notification always shows
        // both text lines.
        if(TextUtils.isEmpty(title)){
            title = " ";
        }
        if(TextUtils.isEmpty(content)){
            content = " ";
        }
        Intent noIntent = new Intent(appContext, GeTuiNotificationReceiver.class);
        noIntent.putExtra(GetuiConstants.GETUI_ID_KEY, id);
        noIntent.putExtra(GetuiConstants.GETUI_TYPE_KEY, type);
        noIntent.putExtra(GetuiConstants.GETUI_PKG_NAME_KEY, appContext.getPackageName());
        // Every notification uses request code 0 and the same component. They therefore share one
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the latest id and
        // type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, noIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setContentTitle(title).setContentText(content)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.ic_launcher)).setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(2, builder.build());
    }
}
