package com.evvenix.share;

import android.content.Context;

import com.evvenix.model.ThirdLoginModel;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.SharePlatformCallback;
import com.evvenix.share.interfaces.SharePlatformResultListener;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

/**
 * Signs in through a platform of the share SDK and hands the account to the platform callback
 * (third-party login). Copy link and More have no account, so they report ERROR_EMPYT_PLATFORM.
 */
public class DefaultShareProvider extends ShareProvider {

    private static final ShareEnum.PlatformType[] ACCOUNT_PLATFORMS = {ShareEnum.PlatformType.WX_FRIEND,
            ShareEnum.PlatformType.QQ, ShareEnum.PlatformType.SINA_WEIBO};

    private Platform current;

    public DefaultShareProvider(Context context) {
        super(context);
    }

    /** Signs in through the platform's client. */
    @Override
    public void shareTo(ShareEnum.PlatformType type) {
        signIn(type, false, null);
    }

    /** Signs in through the platform's web page instead of its client. */
    @Override
    public void shareViaDialog(ShareEnum.PlatformType type) {
        signIn(type, true, null);
    }

    /** Stops listening to the sign-in in progress; its outcome is no longer reported. */
    @Override
    public void stop() {
        if (current != null) {
            current.setPlatformActionListener(null);
            current = null;
        }
    }

    /** Signs in through each platform in turn, reporting each outcome to the listener. */
    @Override
    public void shareToAll(ShareEnum.PlatformType[] p, SharePlatformResultListener resultListener) {
        for (ShareEnum.PlatformType type : p) {
            signIn(type, false, resultListener);
        }
    }

    /** Signs out of every platform account the SDK keeps. */
    public void clearAuth() {
        for (ShareEnum.PlatformType type : ACCOUNT_PLATFORMS) {
            Platform platform = ShareSDK.getPlatform(sdkName(type));
            if (platform != null) {
                platform.removeAccount(true);
            }
        }
    }

    private void signIn(final ShareEnum.PlatformType type, boolean viaWebPage, final SharePlatformResultListener resultListener) {
        Platform platform = ShareSDK.getPlatform(sdkName(type));
        if (platform == null) {
            deliver(type, ShareEnum.ActionType.ERROR_EMPYT_PLATFORM, null, resultListener);
            return;
        }
        if (!viaWebPage && type == ShareEnum.PlatformType.WX_FRIEND && !platform.isClientValid()) {
            deliver(type, ShareEnum.ActionType.ERROR_NO_WX_CLIENT, null, resultListener);
            return;
        }
        current = platform;
        platform.SSOSetting(viaWebPage);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                deliver(type, ShareEnum.ActionType.COMPLETE, toModel(p.getDb()), resultListener);
            }

            @Override
            public void onError(Platform p, int action, Throwable t) {
                deliver(type, ShareEnum.ActionType.ERROR, null, resultListener);
            }

            @Override
            public void onCancel(Platform p, int action) {
                deliver(type, ShareEnum.ActionType.CANCEL, null, resultListener);
            }
        });
        deliver(type, ShareEnum.ActionType.START, null, resultListener);
        platform.showUser(null);
    }

    private void deliver(ShareEnum.PlatformType type, ShareEnum.ActionType action, ThirdLoginModel model,
                         SharePlatformResultListener resultListener) {
        if (resultListener != null) {
            resultListener.onPlatformResult(type, action);
            return;
        }
        SharePlatformCallback callback = getPlatformCallback();
        if (callback != null) {
            callback.onPlatformResult(type, action, model);
        }
    }

    private static ThirdLoginModel toModel(PlatformDb db) {
        ThirdLoginModel model = new ThirdLoginModel();
        model.setOpenId(db.getUserId());
        model.setUnionId(db.get("unionid"));
        model.setAccessToken(db.getToken());
        model.setNickname(db.getUserName());
        model.setAvatar(db.getUserIcon());
        model.setSex(db.getUserGender());
        return model;
    }

    /** The share SDK's name of the platform; null for Copy link and More. */
    public static String sdkName(ShareEnum.PlatformType type) {
        switch (type) {
            case WX_FRIEND:
                return "Wechat";
            case WX_MOMENTS:
                return "WechatMoments";
            case QQ:
                return "QQ";
            case Q_ZONE:
                return "QZone";
            case SINA_WEIBO:
                return "SinaWeibo";
            default:
                return null;
        }
    }
}
