package com.aldatro.ali;

import android.app.Activity;
import android.content.Context;

import com.evvenix.report.ActivityEventListener;

/**
 * Stand-in for the app's wrapper around the AliCloud analytics SDK, which can't be had here: it is
 * initialised as a device without that service would be, and the page events it is told of go
 * nowhere. (GameApplication.initAli, its only user, is never called.)
 */
public class AliCloudInitializer implements ActivityEventListener {

    private final Context context;

    public AliCloudInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init() {
    }

    @Override
    public void onSessionStart() {
    }

    @Override
    public void onSessionEnd() {
    }

    @Override
    public void onPageLoad(Activity activity, String page) {
    }

    @Override
    public void onOpen(Activity activity, String page) {
    }

    @Override
    public void onClose(Activity activity, String page) {
    }

    @Override
    public void onPageResult(Activity activity, int status, boolean isFinish) {
    }

    @Override
    public void onShare(Activity activity, String page) {
    }

    @Override
    public void openUrl(Activity activity, String url) {
    }
}
