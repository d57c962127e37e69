package com.evvenix.share.interfaces;

/**
 * Receives the outcome of a share: START when it is handed to the platform, then one of COMPLETE,
 * CANCEL or an ERROR kind.
 */
public interface ShareActionListener2 {

    void onShareAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType type);
}
