/*
 * Shares to the share SDK's Q_ZONE platform through shareWithSdk. When the SDK reports the client
 * as not valid, ERROR_NO_QZONE_CLIENT is reported and nothing is shared.
 */
package com.evvenix.share.platform;

import android.content.Context;

import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

/**
 * Shares to Qzone through the share SDK.
 */
public class QZonePlatform extends SharePlatform {

    public QZonePlatform(Context context) {
        super(context);
    }

    @Override
    protected ShareEnum.PlatformType getType() {
        return ShareEnum.PlatformType.Q_ZONE;
    }

    @Override
    protected void share(ShareContent content) {
        shareWithSdk(content, ShareEnum.ActionType.ERROR_NO_QZONE_CLIENT);
    }
}
