/*
 * A singleton that chooses and starts one push channel at app start and holds the listeners that
 * GetuiReceiveService calls. init uses MiPushClient when the ROM is MIUI and the Getui-only config
 * is off. Otherwise it reads g_push_default: empty or "0" starts PushManager with GetuiPushService
 * and GetuiReceiveService, and "1" stops PushManager and registers MiPushClient. Any other value
 * starts neither client.
 */
package com.evvenix.push;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.base.AppManager;
import com.evvenix.push.callback.NotificationClickListener;
import com.evvenix.push.callback.PassThroughListener;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.utils.Logger;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * push 初始化帮助类
 */
public class PushInitHelper extends PushCommon {


    /**
     * Created lazily by getInstance using double-checked locking on the class.
     */
    private static PushInitHelper instance;
    private static String TAG = "PushInitHelper";
    private static String DEFAULT_CONFIG_KEY = "g_push_default";
    /**
     * Values of g_push_default that init compares with: CONFIG_GETUI selects PushManager and
     * CONFIG_XIAOMI selects MiPushClient.
     */
    private static String CONFIG_GETUI = "0";
    private static String CONFIG_XIAOMI = "1";

    /**
     * Read by GetuiReceiveService for each message payload; while it is null, payloads are
     * dropped.
     */
    private PassThroughListener pushCallback;
    /**
     * Only stored and returned here; nothing in this class calls it.
     */
    private NotificationClickListener tokenCallback;

    public static PushInitHelper getInstance() {
        if (instance == null) {
            synchronized (PushInitHelper.class) {
                if (instance == null) {
                    instance = new PushInitHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {

        boolean onlyGetui = "1".equals(UcmManager.getInstance().getConfig("g_push_only_by_getui"));
        if (ROM_MIUI.equals(PushInitHelper.getRomType()) && !onlyGetui) {
            // registerPush runs only in the main process, but the alias below is set in every
            // process that calls init.
            if (PushCommon.isMainProcess(context)) {
                MiPushClient.registerPush(context,
                        PushCommon.getXiaomiAppId(),
                        PushCommon.getXiaomiAppKey());
            }

            String userId = AppManager.getInstance().getUserProvider().getValidUserId();

            // The alias is set only when a valid user id exists, so logged-out starts register
            // without one.
            if (!TextUtils.isEmpty(userId)) {
                MiPushClient.setAlias(context, userId, null);
            }

            Logger.error(TAG, "init xiaomi");

        } else {

            String type = UcmManager.getInstance().getConfig(DEFAULT_CONFIG_KEY);
            if (TextUtils.isEmpty(type)) {
                // The MiPush registration is removed before PushManager starts, and the
                // CONFIG_XIAOMI branch stops PushManager instead, so each branch leaves one client
                // active.
                MiPushClient.unregisterPush(context);
                // SDK初始化
                PushManager pushManager = PushManager.getInstance();
                pushManager.initialize(context, GetuiPushService.class);
                PushManager.getInstance().registerPushIntentService(context, GetuiReceiveService.class);
                Logger.error(TAG, "init getui");
            } else {
                // "0" takes the same path as an empty config value.
                if (CONFIG_GETUI.equals(type)) {

                    MiPushClient.unregisterPush(context);
                    // SDK初始化
                    PushManager pushManager = PushManager.getInstance();
                    pushManager.initialize(context, GetuiPushService.class);
                    PushManager.getInstance().registerPushIntentService(context, GetuiReceiveService.class);
                    Logger.error(TAG, "init getui");
                } else if (CONFIG_XIAOMI.equals(type)) {

                    PushManager.getInstance().stopService(context);

                    if (PushCommon.isMainProcess(context)) {
                        MiPushClient.registerPush(context, PushCommon.getXiaomiAppId(), PushCommon.getXiaomiAppKey());
                    }

                    String userId = AppManager.getInstance().getUserProvider().getValidUserId();

                    if (!TextUtils.isEmpty(userId)) {
                        MiPushClient.setAlias(context, userId, null);
                    }

                    Logger.error(TAG, "init xiaomi");

                }
            }

        }

    }


    public NotificationClickListener getTokenCallback() {
        return tokenCallback;
    }

    public void setTokenCallback(NotificationClickListener tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    public PassThroughListener getPushCallback() {
        return pushCallback;
    }

    public void setPushCallback(PassThroughListener pushCallback) {
        this.pushCallback = pushCallback;
    }
}
