package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.SharePlatformCallback;
import com.evvenix.share.interfaces.SharePlatformResultListener;

/**
 * 提供分享操作的抽象接口
 */
public abstract class ShareProvider {

    private Context context;
    private SharePlatformCallback platformCallback;

    /**
     * @param context the context
     */
    protected ShareProvider(Context context) {
        this.context = context;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Set the callback to call when begin to share.
     *
     * @param callback the callback
     */
    public void setPlatformCallback(SharePlatformCallback callback) {
        platformCallback = callback;
    }

    /**
     * Get the callback to call when begin to share.
     *
     * @return the callback
     */
    public SharePlatformCallback getPlatformCallback() {
        return platformCallback;
    }

    /**
     * Share to the platform
     * @param type
     *            platform type, {@link ShareEnum.PlatformType}
     */
    public abstract void shareTo(ShareEnum.PlatformType type);

    /**
     * Share to the platform via dialog
     * @param type
     *            platform type, {@link ShareEnum.PlatformType}
     */
    public abstract void shareViaDialog(ShareEnum.PlatformType type);

    /**
     * Stop the provider
     */
    public abstract void stop();

    /**
     * Share to multiple platforms.
     * @param p
     *            the platform list
     */
    public abstract void shareToAll(ShareEnum.PlatformType[] p, SharePlatformResultListener resultListener);
}
