/*
 * Click handler for the first list section. It reports the card's secondModel, read at tap time,
 * to the card's AdClickListener.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class DetailTwoClickListener implements View.OnClickListener {
    final DetailHandler owner;
    DetailTwoClickListener(DetailHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.owner.listener.onAdClick(owner.owner.secondModel);
    }
}
