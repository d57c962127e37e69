/*
 * Turns carousel message codes into view updates on the owning AdBannerSlideshow, on the thread
 * that created the handler. Code 0 builds the layout and shows the current pair. Code 1 advances
 * the index, shows the new pair and starts the slide-out and slide-in animations. Each case then
 * posts a task that calls loadAdAsync(1) 3.5 seconds later.
 */
package com.ixlara.reader.ads;

import android.os.Handler;
import android.os.Message;

/**
 * 面板更新通知句柄
 */
final class PanelHandler extends Handler {
    final AdBannerSlideshow owner;
    
    PanelHandler(AdBannerSlideshow owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            {
                owner.buildLayout();
                owner.showCurrentPair();
                owner.tickHandler.postDelayed(new PanelFirstHideTask(this), 3500);
                break;
            }
            case 1:
            {
                owner.advanceIndex();
                owner.showCurrentPair();
                owner.nextImage.startAnimation(owner.slideOutAnimation);
                owner.currentImage.startAnimation(owner.slideInAnimation);
                owner.tickHandler.postDelayed(new PanelSecondHideTask(this), 3500);
                break;
            }
        }
    }
}
