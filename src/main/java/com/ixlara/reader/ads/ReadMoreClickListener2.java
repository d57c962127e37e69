/*
 * On click, builds a new ADModel of type 5 whose title is readMore as a decimal string, for
 * example 12 becomes "12", and whose subtitle is the header name. It passes that model to the
 * panel's clickHandler, so read-more clicks reach the same onAdClick path as the ad slots.
 */
package com.ixlara.reader.ads;

import android.view.View;

import com.ixlara.reader.ads.model.ADModel;

final class ReadMoreClickListener2 implements View.OnClickListener
{
    final AdHandler handler;

    final int readMore;
    final String name;

    ReadMoreClickListener2(AdHandler handler, int readMore, String name)
    {
        this.handler = handler;
        this.readMore = readMore;
        this.name = name;
    }

    @Override
    public void onClick(View view)
    {
        ADModel adModel = new ADModel();
        adModel.setType(5);
        adModel.setTitle(readMore + "");
        adModel.setSubtitle(name);
        this.handler.panel.clickHandler.onAdClick(adModel);
    }
}
