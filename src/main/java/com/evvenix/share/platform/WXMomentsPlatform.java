/*
 * Shares to the share SDK's WX_MOMENTS platform through shareWithSdk. When the SDK reports the
 * client as not valid, ERROR_NO_WX_CLIENT is reported instead of sharing.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares to WeChat moments through the share SDK.
 */
public class WXMomentsPlatform extends SharePlatform {

    public WXMomentsPlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.WX_MOMENTS;
    }

    @Override
    protected void share(ShareContent content) {
        shareWithSdk(content, ShareEnum.ActionType.ERROR_NO_WX_CLIENT);
    }
}
