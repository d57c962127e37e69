/*
 * Reports the ad at the panel's currentIndex, looked up at tap time, to its click listener. ads
 * must contain that index.
 */
package com.ixlara.reader.ads;

import android.view.View;


final class PanelOneClickListener implements View.OnClickListener {
    final AdBannerSlideshow owner;
    PanelOneClickListener(AdBannerSlideshow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.clickListener.onAdClick(owner.ads.get(owner.currentIndex));
    }
}
