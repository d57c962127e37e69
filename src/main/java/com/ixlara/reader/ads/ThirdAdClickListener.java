/*
 * Sends the panel's thirdAdModel, read at click time, to the panel's adListener when the third
 * image is clicked.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class ThirdAdClickListener implements View.OnClickListener {
    final AdMessageHandler parent;

    ThirdAdClickListener(AdMessageHandler h) {
        this.parent = h;
    }

    @Override
    public final void onClick(View v) {
        parent.panel.adListener.onAdClick(parent.panel.thirdAdModel);
    }
};
