package com.aldatro.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aldatro.activity.MainActivity;
import com.aldatro.bus.sns.ui.activity.AlbumDetailActivity;
import com.aldatro.bus.sns.ui.activity.DynamicDetailActivity;

import java.util.List;

/**
 * Opens the page a tapped push notification points to. The extras are the ones GetuiMessageHandler
 * puts on the PendingIntent: package name, content id and message type.
 */
public class GeTuiNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra(GetuiConstants.GETUI_PKG_NAME_KEY);
        String contentId = intent.getStringExtra(GetuiConstants.GETUI_ID_KEY);
        String typeAppearance = intent.getStringExtra(GetuiConstants.GETUI_TYPE_KEY);
        // The launch is built differently depending on whether the app's main process is running.
        if(isAppAlive(context,packageName)){
            Intent launch = new Intent();
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Marks the launch as coming from a push, so the target activity can tell it apart
            // from normal navigation.
            launch.putExtra("GetuiReceiver", true);
            if(GetuiConstants.TYPE_TWO.equals(typeAppearance)){
                launch.setClass(context, DynamicDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_FIVE.equals(typeAppearance)){
                launch.setClass(context, AlbumDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_SEVEN.equals(typeAppearance)){
                launch.setClass(context,MainActivity.class);
            }else if(GetuiConstants.TYPE_160.equals(typeAppearance)){
                Intent home = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (home != null) {
                    launch.setComponent(home.getComponent());
                }
            }
            if (launch.getComponent() != null) {
                context.startActivity(launch);
            }
        }else{
            // The app is not running, so the package's launch intent is used as the base. Its
            // class is then swapped for the detail page.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // RESET_TASK_IF_NEEDED lets a cold start replace any stale task left for the package.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // On a cold start the post page reads its id from the "launchBundle" Bundle. The album
            // page still reads a plain "content_id" extra.
            if(GetuiConstants.TYPE_TWO.equals(typeAppearance)){
                launch.setClass(context, DynamicDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content_id", contentId);
                launch.putExtra("launchBundle", bundle);
            }else if(GetuiConstants.TYPE_FIVE.equals(typeAppearance)){
                launch.setClass(context, AlbumDetailActivity.class);
                launch.putExtra("content_id", contentId);
            }else if(GetuiConstants.TYPE_SEVEN.equals(typeAppearance)){
                launch.setClass(context,MainActivity.class);
            }
            context.startActivity(launch);
        }
    }

    /**
     * Returns true only if a running process is named exactly packageName. Processes with a suffix
     * such as ":push" do not count.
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
