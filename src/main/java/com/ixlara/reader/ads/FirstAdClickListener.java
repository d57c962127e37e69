/*
 * Forwards the panel's firstAdModel, read at click time, to its adListener when the first ad image
 * is clicked.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class FirstAdClickListener implements View.OnClickListener {
    final AdMessageHandler parent;

    FirstAdClickListener(AdMessageHandler h) {
        this.parent = h;
    }

    @Override
    public final void onClick(View v) {
        parent.panel.adListener.onAdClick(parent.panel.firstAdModel);
    }
};
