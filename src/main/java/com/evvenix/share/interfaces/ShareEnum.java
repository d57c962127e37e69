package com.evvenix.share.interfaces;

/**
 * The share platforms, the outcomes a share or a platform sign-in reports, and the menu's other items.
 */
public final class ShareEnum {

    private ShareEnum() {
    }

    public enum PlatformType {
        WX_FRIEND, WX_MOMENTS, QQ, Q_ZONE, SINA_WEIBO, MORE, COPY_LINK
    }

    public enum ActionType {
        START, COMPLETE, CANCEL, ERROR,
        /** the listener gave no content to share */
        ERROR_EMPTY_SHARE_DATA,
        /** the share SDK has no such platform */
        ERROR_EMPYT_PLATFORM,
        /** the WeChat client is not installed */
        ERROR_NO_WX_CLIENT,
        /** the QQ client that Qzone shares through is not installed */
        ERROR_NO_QZONE_CLIENT
    }

    public enum Other {
        CANCEL
    }
}
