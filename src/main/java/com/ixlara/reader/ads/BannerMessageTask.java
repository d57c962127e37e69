/*
 * Wraps a message code in a new Message and sends it to the owner's tickHandler. If that handler
 * is still null it does nothing, so it can safely run before the handler exists.
 */
package com.ixlara.reader.ads;

import android.os.Message;

/**
 * 界面更新通知任务
 */
final class BannerMessageTask implements Runnable {
    final AdSlideshow owner;
    final int what;
    
    BannerMessageTask(AdSlideshow owner, int what) {
        this.owner = owner;
        this.what = what;
    }

    @Override
    public final void run() {
        Message message = new Message();
        message.what = what;
        
        if(null != owner.tickHandler) {
            owner.tickHandler.sendMessage(message);
        }
    }
}
