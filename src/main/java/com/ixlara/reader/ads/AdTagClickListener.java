/*
 * On click, reports a synthetic type-5 ADModel to the panel's ad listener, with the tag id as a
 * decimal string title and the tag name as subtitle; for example, tagId 42 gives the title "42".
 */
package com.ixlara.reader.ads;

import android.view.View;

import com.ixlara.reader.ads.model.ADModel;

final class AdTagClickListener implements View.OnClickListener {
	final AdMessageHandler handler;
	final int tagId;
	final String tagName;

	AdTagClickListener(AdMessageHandler handler, int tagId, String tagName) {
		this.handler = handler;
		this.tagId = tagId;
		this.tagName = tagName;
	}

	@Override
	public void onClick(View v) {
		ADModel adModel = new ADModel();
		adModel.setType(5);
		adModel.setTitle(tagId + "");
		adModel.setSubtitle(tagName);
		handler.panel.adListener.onAdClick(adModel);
	}
}
