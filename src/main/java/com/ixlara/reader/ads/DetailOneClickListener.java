/*
 * Click handler for the card's cover and text block. It reads firstModel from the card at tap time
 * and reports it to the card's AdClickListener.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class DetailOneClickListener implements View.OnClickListener {
    final DetailHandler owner;
    DetailOneClickListener(DetailHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.owner.listener.onAdClick(owner.owner.firstModel);
    }
}
