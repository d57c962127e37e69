/*
 * Timed task posted after the panel's first frame. It calls the owner's loadAdAsync with 1, the
 * advance code.
 */
package com.ixlara.reader.ads;

/**
 * 首次展示后定时触发轮播
 */
final class PanelFirstHideTask implements Runnable {
    final PanelHandler handler;

    PanelFirstHideTask(PanelHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.owner.loadAdAsync(1);
    }
}
