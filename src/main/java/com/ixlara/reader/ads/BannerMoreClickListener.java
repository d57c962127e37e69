/*
 * On click, builds a type-5 ADModel whose title is readMoreId as a decimal string and whose
 * subtitle is the name, then reports it to the layout's ad listener; for example, readMoreId 17
 * gives the title "17".
 */
package com.ixlara.reader.ads;

import android.view.View;

import com.ixlara.reader.ads.model.ADModel;

final class BannerMoreClickListener implements View.OnClickListener {
	final BannerAdHandler handler;
	final int readMoreId;
	final String name;

	BannerMoreClickListener(BannerAdHandler handler, int readMore, String name) {
		this.handler = handler;
		this.readMoreId = readMore;
		this.name = name;
	}

	@Override
	public void onClick(View v) {
		ADModel adModel = new ADModel();
		adModel.setType(5);
		adModel.setTitle(readMoreId + "");
		adModel.setSubtitle(name);
		handler.layout.adListener.onAdClick(adModel);
	}
}
