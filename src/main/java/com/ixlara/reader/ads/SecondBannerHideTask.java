/*
 * Timed task posted after each advance. It calls the slideshow's loadAdAsync with 1 again for the
 * next step.
 */
package com.ixlara.reader.ads;

/**
 * 轮播后定时触发下一次轮播
 */
final class SecondBannerHideTask implements Runnable {
    final BannerHandler handler;

    SecondBannerHideTask(BannerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.owner.loadAdAsync(1);
    }
}
