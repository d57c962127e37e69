/*
 * Timed task posted after the first frame. It calls the slideshow's loadAdAsync with 1, the code
 * BannerHandler handles by advancing.
 */
package com.ixlara.reader.ads;

/**
 * 首次展示后定时触发轮播
 */
final class FirstBannerHideTask implements Runnable {
    final BannerHandler handler;

    FirstBannerHideTask(BannerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.owner.loadAdAsync(1);
    }
}
