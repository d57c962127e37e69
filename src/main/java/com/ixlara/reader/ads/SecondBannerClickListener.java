/*
 * Reports the ad at the slideshow's nextIndex, looked up at tap time, to its click listener. ads
 * must hold that index.
 */
package com.ixlara.reader.ads;

import android.view.View;


final class SecondBannerClickListener implements View.OnClickListener {
    final AdSlideshow owner;
    SecondBannerClickListener(AdSlideshow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.clickListener.onAdClick(owner.ads.get(owner.nextIndex));
    }
}
