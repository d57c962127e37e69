/*
 * Forwards the panel's secondAdModel, read when clicked, to the panel's adListener for the second
 * ad image.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class SecondAdClickListener implements View.OnClickListener {
    final AdMessageHandler owner;

    SecondAdClickListener(AdMessageHandler h) {
        this.owner = h;
    }

    @Override
    public final void onClick(View v) {
        owner.panel.adListener.onAdClick(owner.panel.secondAdModel);
    }
};
