package com.evvenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starting and closing activities with their extras.
 */
public class ActivityLauncher {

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
