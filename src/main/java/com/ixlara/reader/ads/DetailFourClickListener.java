/*
 * Click handler for the third list section. It reads the card's fourthModel when tapped and
 * reports it to the card's AdClickListener.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class DetailFourClickListener implements View.OnClickListener {
    final DetailHandler owner;
    DetailFourClickListener(DetailHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.owner.listener.onAdClick(owner.owner.fourthModel);
    }
}
