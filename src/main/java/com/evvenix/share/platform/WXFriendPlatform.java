/*
 * Shares to the share SDK's WX_FRIEND platform through shareWithSdk. When the SDK reports the
 * client as not valid, ERROR_NO_WX_CLIENT is reported instead of sharing.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares to WeChat friends through the share SDK.
 */
public class WXFriendPlatform extends SharePlatform {

    public WXFriendPlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.WX_FRIEND;
    }

    @Override
    protected void share(ShareContent content) {
        shareWithSdk(content, ShareEnum.ActionType.ERROR_NO_WX_CLIENT);
    }
}
