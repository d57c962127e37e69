/*
 * Callback through which the ad views report the ADModel of a tapped item.
 */
package com.ixlara.reader.ads;

import com.ixlara.reader.ads.model.ADModel;

/**
 * 广告点击回调
 */
public interface AdClickListener {
    public void onAdClick(ADModel model);
}
