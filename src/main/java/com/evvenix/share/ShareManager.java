/*
 * Concrete share facade that maps each ShareBase hook to a single call. The calls show the menu
 * dialog, select a platform on the menu, share through the provider to one or several platforms,
 * stop the provider, or share through the provider's dialog.
 */
package com.evvenix.share;

import android.content.Context;

import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.SharePlatformResultListener;

/**
 * 封装shareSDK中分享相关功能
 */

public final class ShareManager extends ShareBase {
    public ShareManager(Context context) {
        super(context);
    }

    @Override
    protected void startProviderFor(DefaultShareProvider provider, ShareEnum.PlatformType type) {
        provider.shareTo(type);
    }

    @Override
    public void openMenu(ShareMenu menu) {
        menu.showDialog();
    }

    @Override
    protected void openMenuFor(ShareMenu menu, ShareEnum.PlatformType type) {
        menu.onPlatformSelected(type);
    }

    @Override
    protected void startProvider(DefaultShareProvider provider) {
        provider.stop();
    }

    @Override
    protected void cancelProviderFor(DefaultShareProvider provider, ShareEnum.PlatformType type) {
        provider.shareViaDialog(type);
    }

    @Override
    protected void startProviderForAll(DefaultShareProvider provider, ShareEnum.PlatformType[] p, SharePlatformResultListener listener) {
        provider.shareToAll(p, listener);
    }
}
