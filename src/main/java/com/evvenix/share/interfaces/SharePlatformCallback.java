package com.evvenix.share.interfaces;

import com.evvenix.model.ThirdLoginModel;

/**
 * Receives the outcome of signing in through a platform; on COMPLETE the model holds the
 * platform account, otherwise it is null.
 */
public interface SharePlatformCallback {

    void onPlatformResult(ShareEnum.PlatformType type, ShareEnum.ActionType action, ThirdLoginModel model);
}
