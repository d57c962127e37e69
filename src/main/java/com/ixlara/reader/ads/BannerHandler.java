/*
 * Turns slideshow message codes into view updates on the owning AdSlideshow. It uses the default
 * Handler constructor, so it runs on the thread that created it, and that must be the UI thread
 * because it touches views. Code 0 builds the layout and shows the current pair. Code 1 advances
 * the index, shows the new pair and starts both slide animations. Each case then posts a task that
 * runs 3.5 seconds later.
 */
package com.ixlara.reader.ads;

import android.os.Handler;
import android.os.Message;

/**
 * 更新界面通知句柄
 */
final class BannerHandler extends Handler {
    final AdSlideshow owner;
    
    BannerHandler(AdSlideshow owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            {
                owner.buildLayout();
                owner.showCurrentPair();
                owner.tickHandler.postDelayed(new FirstBannerHideTask(this), 3500);
                break;
            }
            case 1:
            {
                owner.advanceIndex();
                owner.showCurrentPair();
                owner.nextImage.startAnimation(owner.slideOutAnimation);
                owner.currentImage.startAnimation(owner.slideInAnimation);
                owner.tickHandler.postDelayed(new SecondBannerHideTask(this), 3500);
                break;
            }
        }
    }
}
