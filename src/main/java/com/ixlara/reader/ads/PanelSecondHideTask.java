/*
 * Timed task posted after each advance. It calls the owner's loadAdAsync with 1 again, which
 * requests the next step.
 */
package com.ixlara.reader.ads;

/**
 * 轮播后定时触发下一次轮播
 */
final class PanelSecondHideTask implements Runnable {
    final PanelHandler handler;

    PanelSecondHideTask(PanelHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.owner.loadAdAsync(1);
    }
}
