package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), the sign-in and sharing
 * service that can't be had here. It knows the five platforms the app uses by their SDK names
 * (Wechat, WechatMoments, QQ, QZone, SinaWeibo); each answers as on a device with none of their
 * clients installed and no app keys registered (see {@link Platform}).
 */
public class ShareSDK {

    private static final String[] NAMES = {"Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo"};

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx;
    }

    public static void stopSDK() {
        context = null;
    }

    /** The platform of that SDK name, or null for a name the SDK does not know. */
    public static Platform getPlatform(String name) {
        for (String known : NAMES) {
            if (known.equals(name)) {
                return new Platform(name);
            }
        }
        return null;
    }
}
