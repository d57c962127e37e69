package com.evvenix;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.DensityUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user and device as the request layer sends them, and the application context.
 */
public class AppGlobals {

    private static final AppGlobals instance = new AppGlobals();

    private Application application;

    private String userId;

    private String userToken;

    private String deviceId;

    private String pendingToken;

    private String emoji;

    private String userInfo;

    private Map<String, Bitmap> expressionBitmaps;

    private AppGlobals() {
    }

    public static AppGlobals getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance.setApplication(application);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccessToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The login key waiting for the user to finish logging in (the user manager's pending token).
     */
    public void setPendingToken(String pendingToken) {
        this.pendingToken = pendingToken;
    }

    /**
     * The signed-in user's emoji setting: a JSON array of the emoji categories ({name, dirname}).
     */
    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getEmojiConfig() {
        return emoji;
    }

    /**
     * Extra information about the signed-in user; the user managers clear it on logout.
     */
    public void setExtraInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }

    private org.json.JSONObject config;

    /** The app's configuration file (assets/config/appConfig.json) as AppManager read it. */
    public void setConfig(org.json.JSONObject config) {
        this.config = config;
    }

    /**
     * The expression images by their code ("[微笑]"): the bundled lists emoji/1 and emoji/sp, each
     * line "file,code", every image scaled to 28dp square. Loaded once; an image that cannot be
     * read is left out.
     */
    public synchronized Map<String, Bitmap> getExpressionBitmaps() {
        if (expressionBitmaps == null) {
            expressionBitmaps = new LinkedHashMap<>();
            int size = DensityUtils.dip2px(application, 28.0F);
            for (String dir : new String[]{"1", "sp"}) {
                for (String line : AssetCopier.readAsset(application, "emoji/" + dir + "/emoji.txt").split("\n")) {
                    String[] pair = line.trim().split(",");
                    if (pair.length < 2) {
                        continue;
                    }
                    InputStream in = null;
                    try {
                        in = application.getAssets().open("emoji/" + dir + "/" + pair[0]);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            expressionBitmaps.put(pair[1], Bitmap.createScaledBitmap(bitmap, size, size, true));
                        }
                    } catch (Exception e) {
                        // left out
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return expressionBitmaps;
    }
}
