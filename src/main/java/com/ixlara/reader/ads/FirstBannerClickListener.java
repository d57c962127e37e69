/*
 * Reports the ad at the slideshow's currentIndex, looked up at tap time, so it follows the index
 * as the carousel advances. ads must hold that index.
 */
package com.ixlara.reader.ads;

import android.view.View;


final class FirstBannerClickListener implements View.OnClickListener {
    final AdSlideshow owner;
    FirstBannerClickListener(AdSlideshow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.clickListener.onAdClick(owner.ads.get(owner.currentIndex));
    }
}
