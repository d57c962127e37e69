/*
 * Keeps the offset, in seconds, between the server clock and the device clock, so getRightTime can
 * return server-aligned time. checkClock asks the API for its timestamp, only in the main process.
 * It stores the difference in a static field and in SharedPreferences, and on error reloads the
 * stored value. The constructor must run before getRightTime or checkClock, since both read the
 * static context it saves.
 */
package com.evvenix.support.component.volley.dao;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.base.ApiMethods;
import com.evvenix.base.HomeFrontListener;
import com.evvenix.base.StateHolder;
import com.evvenix.bean.CheckClockBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.Logger;

import java.util.HashMap;

public class CheckClockManager {
    private static Context context;
    /**
     * Server time minus device time in seconds; positive when the server is ahead.
     */
    public static long api_time_diff_with_service = 0;

    private static String SP_NAME_DIFFTIME = "SP_NAME_DIFFTIME";
    private static String SP_KEY_DIFFTIME = "SP_KEY_TIME";

    public CheckClockManager(Context context) {
        CheckClockManager.context = context;
    }

    /**
     * Registers a global listener so checkClock runs each time StateHolder.state.onHomeFront is
     * called.
     */
    public void init() {
        StateHolder.state = new HomeFrontListener() {
            @Override
            public void onHomeFront() {
                checkClock();
            }
        };
    }

    private HomeFrontListener homeFrontListener;

    public void checkClock() {
        //非主进程不处理
        String ProcessName = getProcessName(context);
        String PackageName = BroadcastActions.getPackageName(context);
        Logger.error("checkClock", "checkClock ProcessName:" + ProcessName + " PackageName:" + PackageName);
        // Only the main process, whose name equals the package name, syncs; a null name from
        // getProcessName also stops here.
        if (TextUtils.isEmpty(ProcessName) || !ProcessName.equals(PackageName))
            return;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("api", ApiMethods.checkClockMethod);

        ApiRequests.requestApi(map, CheckClockManager.class.getSimpleName(), new VolleyResponse.ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);
            }

            public void parseResponse(String respString) {
                try {
                    CheckClockBean cb = JSON.parseObject(respString,CheckClockBean.class);
                    // A missing data field or a failed parse throws and is only printed, leaving
                    // the current offset unchanged.
                    long api_time = cb.getData().getCheck_timestamp();
                    adjustDiffTime(context, api_time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On request failure, fall back to the last saved offset, or 0 if none was ever
                // stored.
                api_time_diff_with_service = getSpDiffTime(context);
            }
        }, false, new String[0]);
    }

    public void cancel() {
        ApiRequests.cancelAll(CheckClockManager.class.getSimpleName());
    }

    /**
     * Matches this process's pid against the running processes; returns null when none matches.
     */
    String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static long getSpDiffTime(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(SP_NAME_DIFFTIME, Context.MODE_PRIVATE);
            return preferences.getLong(SP_KEY_DIFFTIME, 0);
        }
        return 0;
    }

    public static void saveDiffTime(Context context, long diffTime) {
        api_time_diff_with_service = diffTime;
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME_DIFFTIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(SP_KEY_DIFFTIME, api_time_diff_with_service);
        editor.apply();
    }

    /**
     * Ignores non-positive server times; for example, a server time of 1000 s and a device time of
     * 990 s give an offset of 10.
     */
    public static void adjustDiffTime(Context context, long apiTime) {
        if (context != null && 0 < apiTime) {
            saveDiffTime(context, (apiTime - (System.currentTimeMillis() / 1000)));
        }
    }

    private static boolean isFirstTime = true;

    /**
     * Loads the saved offset once, on the first call, then adds it to device seconds: with offset
     * 10 and device time 990, it returns 1000.
     */
    public static long getRightTime() {
        if (isFirstTime) {
            api_time_diff_with_service = getSpDiffTime(context);
            isFirstTime = false;
        }
        return (System.currentTimeMillis() / 1000) + api_time_diff_with_service;
    }
}
