/*
 * Click handler for the second list section. It reports the card's thirdModel, read at tap time,
 * to the card's AdClickListener.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class DetailThreeClickListener implements View.OnClickListener {
    final DetailHandler owner;
    DetailThreeClickListener(DetailHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onClick(View v) {
        owner.owner.listener.onAdClick(owner.owner.thirdModel);
    }
}
