package com.evvenix.share.interfaces;

/**
 * Receives the outcome for each platform of a multi-platform request.
 */
public interface SharePlatformResultListener {

    void onPlatformResult(ShareEnum.PlatformType type, ShareEnum.ActionType action);
}
