package com.aldatro.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.evvenix.push.callback.NotificationClickListener;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.ToastUtils;
import com.aldatro.activity.MainActivity;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义通知栏点击
 */
public class GetuiActivityLauncher implements NotificationClickListener {

    /**
     * Set on every onMessage call. launchTargetActivity relies on it being assigned before it
     * runs.
     */
    private static Context appContext;

    /**
     * Handles taps on custom notifications. It uses the same payload format and type routing as
     * GetuiMessageHandler, but it opens the target page directly instead of posting a
     * notification.
     */
    @Override
    public void onMessage(Context context, String strData) {
        String data = new String(strData);

        // A parse failure leaves type as "", so nothing is launched and resultJson is never
        // dereferenced while null.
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
            intent.setAction(BroadcastActions.getNotifyAction(context));
            intent.putExtra(GetuiConstants.GETUI_TYPE_KEY, type);
            intent.putExtra(GetuiConstants.IS_UP_DATA_KEY, true);
            intent.putExtra(GetuiConstants.GETUI_VALUE, true);
            if (resultJson != null) {
                try {
                    // Every counter is sent as a string. A missing key skips the rest, but the
                    // broadcast still goes out.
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
                launchTargetActivity(type,resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(GetuiConstants.TYPE_FIVE.equals(type)){//相册
            try {
                launchTargetActivity(type,resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(GetuiConstants.TYPE_160.equals(type)){
            try {
                // For type 160 the id sits inside custom_content, not at the top level. The cast
                // throws if custom_content is not an object, and the catch swallows that error.
                JSONObject object = (JSONObject)resultJson.get("custom_content");
                launchTargetActivity(type,object.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(GetuiConstants.TYPE_SEVEN.equals(type)){
            try {
                launchTargetActivity(type,resultJson.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the toast on a dedicated thread. Looper.prepare is required before a toast can be shown
     * from a non-UI thread.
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
                    // loop() never returns, so every type 4 message leaves one thread running.
                    Looper.loop();
                }
            });
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors GeTuiNotificationReceiver.onReceive, using this app's own package and the static
     * appContext.
     */
    private static void launchTargetActivity(String type,String contentId) {
        if(isAppAlive(appContext,appContext.getPackageName())){
            Intent launch = new Intent();
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tells the target activity that the launch came from a push.
            launch.putExtra("GetuiReceiver", true);
            if(GetuiConstants.TYPE_TWO.equals(type)){
                launch.setClass(appContext, DynamicDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_FIVE.equals(type)){
                launch.setClass(appContext, AlbumDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_SEVEN.equals(type)){
                launch.setClass(appContext,MainActivity.class);
            }else if(GetuiConstants.TYPE_160.equals(type)){
                launch.setComponent(appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).getComponent());
            }
            appContext.startActivity(launch);
        }else{
            // On a cold start the package launch intent is reused, with its component replaced by
            // the detail page.
            Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            if(GetuiConstants.TYPE_TWO.equals(type)){
                // The post page expects its id inside the "launchBundle" Bundle on a cold start,
                // unlike the warm-start path.
                launch.setClass(appContext,DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content_id", contentId);
                launch.putExtra("launchBundle", bundle);
            }else if(GetuiConstants.TYPE_FIVE.equals(type)){
                launch.setClass(appContext, AlbumDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_SEVEN.equals(type)){
                launch.setClass(appContext,MainActivity.class);
            }
            appContext.startActivity(launch);
        }
    }

    /**
     * Returns true only when a process name equals packageName exactly. Secondary processes with a
     * ":" suffix are ignored.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (int i = 0; i < appProcesses.size(); i++) {
            if (appProcesses.get(i).processName.equals(packageName)) {
                isAppRunning = true;
                Log.i("NotificationLaunch", String.format("the %s is running, isAppAlive return true", packageName));
                break;
            }
        }
        if (!isAppRunning){
            Log.i("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", packageName));
        }
        return isAppRunning;
    }

}
