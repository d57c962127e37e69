package com.aldatro.ali;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evvenix.base.AppManager;
import com.evvenix.report.ActivityEventListener;

/**
 * The app's listener for page events and links, set up by GameApplication.initAli. The AliCloud
 * analytics SDK it would hand page events to can't be had here, so init does nothing and the page
 * events go nowhere. A link a page opens (openUrl) shows in the app's web page (route 2).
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
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        AppManager.getInstance().getUserCache().openPage(activity, 2, bundle);
    }
}
