/*
 * Handles a tap on the header's read-more view. It builds a new ADModel with type 5, the position
 * id as title text and the position name as subtitle. It then passes that model to the card's
 * AdClickListener, the same way as an item click.
 */
package com.ixlara.reader.ads;

import android.view.View;

import com.ixlara.reader.ads.model.ADModel;

final class ReadMoreClickListener implements View.OnClickListener {
    final DetailHandler owner;
    final int position;
    final String name;
    
    ReadMoreClickListener(DetailHandler owner, int position, String name) {
        this.owner = owner;
        this.position = position;
        this.name = name;
    }
    
    @Override
    public final void onClick(View v) {
        ADModel model = new ADModel();
        model.setType(5);
        model.setTitle("" + position);
        model.setSubtitle(name);
        owner.owner.listener.onAdClick(model);
    }
}
