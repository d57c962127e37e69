package com.evvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.evvenix.base.AppManager;

/**
 * Starting and closing activities with their extras.
 */
public class ActivityLauncher {

    /** Launches closer together than this are taken for one double tap. */
    private static final long MIN_LAUNCH_INTERVAL_MS = 500;

    /** The route of the app's main page. */
    private static final int ROUTE_MAIN = 9;

    private static long lastLaunchTime;

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    /** Opens the activity with the bundle as its extras; from a non-activity context in a new task. */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(context, intent);
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** As above, with the enter and exit animations of the transition. */
    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode, int enterAnim, int exitAnim) {
        startActivityForResult(activity, cls, bundle, requestCode);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** Opens an activity named by its class name (one that may be absent from this build). */
    public static void startActivityForResult(Activity activity, String className, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the page for a result with the view shared into it as the named transition element. */
    public static void startActivityForResult(Activity activity, Intent intent, View sharedView, String transitionName, int requestCode) {
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName).toBundle();
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

    /**
     * False when called again within half a second of the last call that returned true, so a double
     * tap opens a page once.
     */
    public static boolean canLaunch() {
        long now = SystemClock.elapsedRealtime();
        if (lastLaunchTime != 0 && now - lastLaunchTime < MIN_LAUNCH_INTERVAL_MS) {
            return false;
        }
        lastLaunchTime = now;
        return true;
    }

    /** Closes the activity and opens the app's main page (route 9). */
    public static void launchHome(Activity activity) {
        AppManager.getInstance().getUserCache().openPage(activity, ROUTE_MAIN, null);
        activity.finish();
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** Returns the bundle to the caller with the result code and closes the activity. */
    public static void setResultAndFinish(Activity activity, int resultCode, Bundle bundle) {
        Intent data = new Intent();
        if (bundle != null) {
            data.putExtras(bundle);
        }
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
