/*
 * On click, passes the panel's current adModel5, read at click time, to the panel's clickHandler
 * through onAdClick.
 */
package com.ixlara.reader.ads;

import android.view.View;

final class AdSlot5ClickListener implements View.OnClickListener
{
    final AdHandler handler;

    AdSlot5ClickListener(AdHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onClick(View view)
    {
        this.handler.panel.clickHandler.onAdClick(this.handler.panel.adModel5);
    }
}
