/*
 * Shares to the share SDK's SINA_WEIBO platform through shareWithSdk. Passing null means no client
 * check is made before START is reported and the share begins.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares to Sina Weibo through the share SDK.
 */
public class WeiBoPlatform extends SharePlatform {

    public WeiBoPlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.SINA_WEIBO;
    }

    @Override
    protected void share(ShareContent content) {
        shareWithSdk(content, null);
    }
}
