/*
 * Shares to the share SDK's QQ platform through shareWithSdk. Passing null skips the
 * client-installed check, so START is reported and then COMPLETE, ERROR or CANCEL.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares to QQ friends through the share SDK.
 */
public class QQPlatform extends SharePlatform {

    public QQPlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.QQ;
    }

    @Override
    protected void share(ShareContent content) {
        shareWithSdk(content, null);
    }
}
