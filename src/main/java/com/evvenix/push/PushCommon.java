/*
 * Static helpers shared by the push setup. They read MiPush credentials from manifest metadata,
 * detect the ROM from the system build.prop, test whether the caller is the main process, bind
 * aliases on the matching push client, and report device tokens to the app's API. bindAlias and
 * unbindAlias pick MiPushClient only when the ROM is ROM_MIUI and the remote config
 * g_push_only_by_getui is not "1"; otherwise they use PushManager. PushInitHelper extends this
 * class to reuse these constants and checks.
 */
package com.evvenix.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.evvenix.base.AppManager;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.lib.ucm.UcmManager;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PushCommon {

    /**
     * Manifest meta-data keys whose values are split on underscores by the getters below.
     */
    private static final String XIAOMI_APP_ID_KEY = "XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY_KEY = "XIAOMI_APP_KEY";

    /**
     * One API name serves both reporting and cancelling; params[status] "1" reports and "0"
     * cancels.
     */
    public static final String REPORT_TOKEN_API = "hwpushreport.reporttoken";

    /**
     * Sent by cancelDeviceTokenReport; it starts empty and this class never assigns it.
     */
    public static String deviceToken = "";

    /**
     * Reads the meta-data value and returns its second underscore-separated segment. Example:
     * "a_123_x" returns "123". A value with no underscore throws inside the try, so the whole
     * value is returned. Missing meta-data returns "" and a missing key returns null.
     */
    public static String getXiaomiAppId() {
        String source = "";
        try {
            ApplicationInfo appInfo = AppManager.getInstance().getContext()
                    .getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            AppManager
                                    .getInstance()
                                    .getContext()
                                    .getApplicationContext()
                                    .getPackageName(),
                            PackageManager.GET_META_DATA);
            source = appInfo.metaData.getString(XIAOMI_APP_ID_KEY);
            if (!TextUtils.isEmpty(source)) {
                String[] strings = source.split("_");
                return strings[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Same parsing as getXiaomiAppId, but it goes through the AppManager context directly instead
     * of its application context.
     */
    public static String getXiaomiAppKey() {
        String source = "";
        try {
            ApplicationInfo appInfo = AppManager
                    .getInstance()
                    .getContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            AppManager.getInstance().getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            source = appInfo.metaData.getString(XIAOMI_APP_KEY_KEY);
            if (!TextUtils.isEmpty(source)) {
                String[] strings = source.split("_");
                return strings[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * True only if a running process has this process's pid and a name equal to the package name,
     * which is the app's default main process name.
     */
    protected static boolean isMainProcess(Context ctx) {
        ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = ctx.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * getRomType returns only ROM_MIUI, ROM_EMUI or ""; ROM_FLYME is never produced by it.
     */
    protected static String ROM_EMUI = "sys_emui";
    protected static String ROM_MIUI = "sys_miui";
    protected static String ROM_FLYME = "sys_flyme";

    protected static String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
    protected static String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
    protected static String MIUI_STORAGE_PROP = "ro.miui.internal.storage";

    protected static String EMUI_API_LEVEL_PROP = "ro.build.hw_emui_api_level";
    protected static String EMUI_VERSION_PROP = "ro.build.version.emui";
    protected static String HW_SYSTEM_VERSION_PROP = "ro.confg.hw_systemversion";

    /**
     * Re-reads build.prop on every call. MIUI markers are checked before EMUI ones, and a read
     * failure or a match on neither returns "".
     */
    public static String getRomType() {
        String systemType = "";
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            if (prop.getProperty(MIUI_VERSION_CODE_PROP) != null
                    || prop.getProperty(MIUI_VERSION_NAME_PROP) != null
                    || prop.getProperty(MIUI_STORAGE_PROP) != null) {
                systemType = ROM_MIUI;
            } else if (prop.getProperty(EMUI_API_LEVEL_PROP) != null
                    || prop.getProperty(EMUI_VERSION_PROP) != null
                    || prop.getProperty(HW_SYSTEM_VERSION_PROP) != null) {
                systemType = ROM_EMUI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemType;
    }


    /**
     * The config and the ROM are read again on each call, so a config change between bind and
     * unbind could route them to different clients.
     */
    public static void bindAlias(Context context, String userId) {
        boolean onlyGetui = "1".equals(UcmManager.getInstance().getConfig("g_push_only_by_getui"));
        if (ROM_MIUI.equals(getRomType()) && !onlyGetui) {
            MiPushClient.setAlias(context, userId, null);
        } else {
            PushManager.getInstance().bindAlias(context, userId);
        }
    }

    /**
     * Must pick the same channel as bindAlias so the unbind reaches the service that holds the
     * alias.
     */
    public static void unbindAlias(Context context, String userId) {
        boolean onlyGetui = "1".equals(UcmManager.getInstance().getConfig("g_push_only_by_getui"));
        if (ROM_MIUI.equals(getRomType()) && !onlyGetui) {
            MiPushClient.unsetAlias(context, userId, null);
        } else {
            PushManager.getInstance().unBindAlias(context, userId, true);
        }
    }

    /**
     * The userId argument is sent as params[device_token]; the response and error callbacks ignore
     * their results.
     */
    public static void reportDeviceToken(String userId) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("api", REPORT_TOKEN_API);
        mapParams.put("params[status]", "1");
        mapParams.put("params[device_token]", userId);
        ApiRequests.requestApi(mapParams, "", new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String object) {

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, false);
    }

    /**
     * Unlike reportDeviceToken, this sends the static deviceToken as the token and passes userId
     * separately.
     */
    public static void cancelDeviceTokenReport(String userId) {
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("api", REPORT_TOKEN_API);
        mapParams.put("params[status]", "0");
        mapParams.put("params[device_token]", deviceToken);
        mapParams.put("params[userId]", userId);
        ApiRequests.requestApi(mapParams, "", new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String object) {

            }
        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, false);
    }

}
