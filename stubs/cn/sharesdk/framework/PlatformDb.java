package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account a platform
 * keeps. Nothing signs in through the stand-in, so it stays empty.
 */
public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public String getToken() {
        return values.get("token");
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }

    public String getUserGender() {
        return values.get("gender");
    }

    void removeAccount() {
        values.clear();
    }
}
