/*
 * Callback contract for session, page, sharing and URL-opening events raised from activities, with
 * a nested set of int action codes.
 */
package com.evvenix.report;

import android.app.Activity;

public interface ActivityEventListener {
    void onSessionStart();

    void onSessionEnd();

    void onPageLoad(Activity activity, String page);

    void onOpen(Activity activity, String page);

    void onClose(Activity activity, String page);

    void onPageResult(Activity activity, int status, boolean isFinish);

    void onShare(Activity activity, String page);

    void openUrl(Activity activity, String url);

    /**
     * Five consecutive codes from 0 to 4; as interface fields they are implicitly public, static
     * and final.
     */
    public interface ActionType {
        int CODE_FIRST = 0;
        int CODE_SECOND = 1;
        int CODE_THIRD = 2;
        int CODE_FOURTH = 3;
        int CODE_FIFTH = 4;
    }
}
