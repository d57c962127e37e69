package com.ixlara.reader.ads;

import android.view.View;

import com.ixlara.reader.ads.model.ADModel;

final class PanelTwoClickListener implements View.OnClickListener {
    final AdBannerSlideshow owner;
    PanelTwoClickListener(AdBannerSlideshow owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        // Reports the panel ad at nextIndex, the one in the second image slot.
        owner.clickListener.onAdClick((ADModel) owner.ads.get(owner.nextIndex));
    }
}
