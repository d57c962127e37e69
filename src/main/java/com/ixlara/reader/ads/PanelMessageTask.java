/*
 * Wraps a message code in a new Message and sends it to the panel owner's tickHandler. It skips
 * sending while that handler is null, so posting it early does no harm.
 */
package com.ixlara.reader.ads;

import android.os.Message;

/**
 * 界面更新通知任务
 */
final class PanelMessageTask implements Runnable {
    final AdBannerSlideshow owner;
    final int what;
    
    PanelMessageTask(AdBannerSlideshow owner, int what) {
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
