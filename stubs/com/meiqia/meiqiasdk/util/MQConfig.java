package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

/**
 * Stand-in for the Meiqia customer-service SDK's setup, which can't be had here. No Meiqia server is
 * reachable, so init always reports failure to its callback, on the main thread.
 */
public class MQConfig {

    private static final int ERROR_CODE_NET_NOT_WORK = 20001;

    public static void init(Context context, String appKey, final OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(ERROR_CODE_NET_NOT_WORK, "customer service server unreachable");
                }
            }
        });
    }
}
