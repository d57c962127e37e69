/*
 * Base for the share facade. The constructor initializes ShareSDK with the application context and
 * creates one ShareMenu and one DefaultShareProvider, which then live as long as the object.
 * Public methods pass listeners to the menu or provider. Share, cancel and multi-platform requests
 * go to abstract hooks that a subclass binds to concrete menu or provider calls. Both fields are
 * private and set only in the constructor, so the null checks in the public methods always pass
 * once construction has finished.
 */
package com.evvenix.share;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareActionListener2;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.SharePlatformCallback;
import com.evvenix.share.interfaces.SharePlatformResultListener;

/**
 * 分享操作的基类，包含分享操作的抽象操作以及相关Getter/Setter方法
 */
public abstract class ShareBase {

    protected Context context;
    private ShareMenu menu;
    private DefaultShareProvider provider;

    protected ShareBase(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        initSdk(context);
        menu = new ShareMenu(context);
        provider = new DefaultShareProvider(context);
    }

    /**
     *  初始化shareSDK
     */
    public void initSdk(Context context) {
        ShareSDK.initSDK(context.getApplicationContext());
    }

    /**
     *  关闭shareSDK
     */
    public void stopSdk() {
        ShareSDK.stopSDK();
    }

    /**
     * @return 上下文context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return the menu
     */
    public ShareMenu getMenu() {
        return menu;
    }

    /**
     * 设置分享平台的回调接口
     */
    public void setPlatformCallback(SharePlatformCallback callback) {
        if (provider != null) {
            provider.setPlatformCallback(callback);
        }
    }

    /**
     * 设置分享回调接口
     */
    public void setShareContentProvider(ShareActionListener shareCallback) {
        // ShareMenu hands the ShareActionListener set here to each platform object it creates.
        if (menu != null) {
            menu.setShareCallback(shareCallback);
        }
    }

    /**
     * Forwarded the same way; ShareActivity passes itself here to receive onShareAction events.
     */
    public void setActionListener(ShareActionListener2 actionListener) {
        if (menu != null) {
            menu.setActionListener(actionListener);
        }
    }

    /**
     * 分享。显示分享菜单
     */
    public void share() {
        if (menu != null) {
            openMenu(menu);
        }
    }

    /**
     * 分享到指定的平台
     * @param type
     *            {@link ShareEnum.PlatformType}
     */
    public void sharePlatform(ShareEnum.PlatformType type) {
        // Skips the menu and asks the provider directly; in ShareManager this is
        // provider.shareTo(type).
        if (provider != null) {
            startProviderFor(provider, type);
        }
    }

    /**
     * 通过菜单，分享到指定平台
     * @param type 当为{@link ShareEnum.PlatformType#MORE}时，代表通过系统菜单分享
     */
    public void share(ShareEnum.PlatformType type) {
        // Runs the menu's platform selection without showing the menu; in ShareManager this starts
        // the platform through onPlatformSelected.
        if (menu != null) {
            openMenuFor(menu, type);
        }
    }


    /**
     * Signs out of the platform accounts (on logout)
     */
    public void clearAuth() {
        provider.clearAuth();
    }

    /**
     * 取消分享
     */
    public void cancelShare() {
        // Goes through the startProvider hook, which ShareManager implements as provider.stop().
        if (provider != null) {
            startProvider(provider);
        }
    }

    /**
     * 交给分享提供者处理指定平台
     */
    public void shareWithProvider(ShareEnum.PlatformType type) {
        // Goes through cancelProviderFor, which ShareManager implements as
        // provider.shareViaDialog(type).
        cancelProviderFor(provider, type);
    }

    /**
     * 分享到多个平台
     * @param p
     *            分享到的多个平台
     * @param listener {@link SharePlatformResultListener}
     */
    public void shareToPlatforms(ShareEnum.PlatformType[] p, SharePlatformResultListener listener) {
        if (provider != null) {
            startProviderForAll(provider, p, listener);
        }
    }

    protected abstract void openMenu(ShareMenu menu);

    protected abstract void openMenuFor(ShareMenu menu, ShareEnum.PlatformType type);

    protected abstract void startProvider(DefaultShareProvider provider);

    protected abstract void startProviderFor(DefaultShareProvider provider, ShareEnum.PlatformType type);

    protected abstract void startProviderForAll(DefaultShareProvider provider, ShareEnum.PlatformType[] p, SharePlatformResultListener listener);

    protected abstract void cancelProviderFor(DefaultShareProvider provider, ShareEnum.PlatformType type);
}
