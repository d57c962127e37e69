/*
 * Concrete share popup that turns menu clicks into platform shares. A platform click either goes
 * to an external SharePlatformListener or starts the matching built-in platform object, and then
 * both windows close. Cancel clicks close the windows and, if no platform has started, notify the
 * cancel listener; the popup's own dismiss path reaches the same code after a delay. The
 * shareCallback and actionListener inherited from SharePopup are passed to every platform object
 * it starts.
 */
package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.platform.CopyPlatform;
import com.evvenix.share.platform.MorePlatform;
import com.evvenix.share.platform.QQPlatform;
import com.evvenix.share.platform.QZonePlatform;
import com.evvenix.share.platform.WXFriendPlatform;
import com.evvenix.share.platform.WXMomentsPlatform;
import com.evvenix.share.platform.WeiBoPlatform;

/**
 * 分享菜单。
 */
public final class ShareMenu extends SharePopup {

    /**
     * Set once a built-in platform starts and never reset, so any later cancel no longer reaches
     * cancelListener.
     */
    private boolean hasPlatformStarted = false;
    /**
     * When set, it takes over every platform selection and no built-in platform is started.
     */
    private SharePlatformListener platformListener = null;
    private com.evvenix.share.ShareMenu.ShareCancelListener cancelListener = null;

    /**
     * @param context the context
     */
    public ShareMenu(Context context) {
        super(context);
    }

    public void setCancelListener(com.evvenix.share.ShareMenu.ShareCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Set the call back on platform item has been selected
     *
     * @param listener
     */
    public void setPlatformListener(SharePlatformListener listener) {
        platformListener = listener;
    }

    @Override
    protected void onPlatformAction(ShareEnum.PlatformType type) {
        if (platformListener != null) {
            platformListener.onPlatformSelected(type);
        } else {
            onPlatformSelected(type);
        }
        // Closes the windows after the selection is handed off, whichever path handled it.
        dismissAll();
    }

    @Override
    protected void onOtherAction(ShareEnum.Other other) {
        switch (other) {
            case CANCEL:
                dismissAll();
                // With no listener, or after a platform has started, there is no break and control
                // falls through to default; the second dismissAll finds both windows hidden and
                // does nothing.
                if (cancelListener != null && !hasPlatformStarted) {
                    cancelListener.onCancel(ShareEnum.Other.CANCEL);
                    break;
                }
            default:
                dismissAll();
                break;
        }
    }

    /**
     * A platform item has been selected to share
     *
     * @param type Platform type
     */
    @Override
    public void onPlatformSelected(ShareEnum.PlatformType type) {
        // Also called directly through ShareManager.openMenuFor without the menu shown; a null
        // type is ignored.
        if (platformListener != null) {
            platformListener.onPlatformSelected(type);
        } else if (type != null) {
            // The flag is set before the switch, so even a type that reaches default counts as
            // started.
            hasPlatformStarted = true;
            // Each case builds a fresh platform object, gives it both callbacks and calls share();
            // for example, COPY_LINK creates a CopyPlatform.
            switch (type) {
                case WX_FRIEND:
                    WXFriendPlatform post2 = new WXFriendPlatform(getContext());
                    post2.setShareCallback(shareCallback);
                    post2.setActionListener(actionListener);
                    post2.share();
                    break;
                case WX_MOMENTS:
                    WXMomentsPlatform post3 = new WXMomentsPlatform(getContext());
                    post3.setShareCallback(shareCallback);
                    post3.setActionListener(actionListener);
                    post3.share();
                    break;
                case Q_ZONE:
                    QZonePlatform post7 = new QZonePlatform(getContext());
                    post7.setShareCallback(shareCallback);
                    post7.setActionListener(actionListener);
                    post7.share();
                    break;
                case SINA_WEIBO:
                    WeiBoPlatform post5 = new WeiBoPlatform(getContext());
                    post5.setShareCallback(shareCallback);
                    post5.setActionListener(actionListener);
                    post5.share();
                    break;
                case MORE:
                    MorePlatform post8 = new MorePlatform(getContext());
                    post8.setShareCallback(shareCallback);
                    post8.setActionListener(actionListener);
                    post8.share();
                    break;
                case QQ:
                    QQPlatform post9 = new QQPlatform(getContext());
                    post9.setShareCallback(shareCallback);
                    post9.setActionListener(actionListener);
                    post9.share();
                    break;
                case COPY_LINK:
                    CopyPlatform post10 = new CopyPlatform(getContext());
                    post10.setShareCallback(shareCallback);
                    post10.setActionListener(actionListener);
                    post10.share();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets a caller replace the built-in platform handling.
     */
    public interface SharePlatformListener {
        void onPlatformSelected(ShareEnum.PlatformType type);
    }

    public interface ShareCancelListener {
        void onCancel(ShareEnum.Other type);
    }

}
