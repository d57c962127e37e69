package com.ixlara.reader;

import android.content.Context;

/**
 * Set-up of the reader module by its host app: the host's login and recharge screens (by class
 * name) and the app id and channel the reader sends with its requests.
 */
public class AppConfig {

    /** Sent as the "info-appid" header of every reader request; set by {@link #init}. */
    public static String APP_ID = "";

    /** The channel the host app was given; set by {@link #init}. */
    private static String channel = "";

    private static String loginActivity;
    private static String rechargeActivity;

    private final Context context;

    public AppConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Records the host's login and recharge activity class names and the app id and channel.
     */
    public void init(String loginActivityClass, String rechargeActivityClass, String appId, String channel) {
        loginActivity = loginActivityClass;
        rechargeActivity = rechargeActivityClass;
        APP_ID = appId == null ? "" : appId;
        AppConfig.channel = channel == null ? "" : channel;
    }
}
