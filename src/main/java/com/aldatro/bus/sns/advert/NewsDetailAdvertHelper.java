/*
 * Serves one ad on the news detail screen under the key "NEWS_DETAIL_MODE". loadAdverts requests
 * it, and loadDetailItem reads slot 0, converts its first material and remembers the detail.
 * Exposure and click then report against that remembered detail, so until loadDetailItem finds an
 * ad they pass null.
 */
package com.aldatro.bus.sns.advert;

import android.app.Activity;
import android.content.Context;

import com.evvenix.advert.bean.AdvertDetailBean;
import com.aldatro.bus.sns.bean.DynamicListBean;

public class NewsDetailAdvertHelper extends AdvertBaseHelper {

    /**
     * Set only when loadDetailItem finds a detail with at least one material; a later empty result
     * keeps the previous value.
     */
    private AdvertDetailBean mDetailAdvert;

    public NewsDetailAdvertHelper(Context context) {
        super(context);
    }

    @Override
    public void loadAdverts(boolean isPullRefresh) {
        mAdvertManager.loadSingleAdvert("NEWS_DETAIL_MODE");

    }

    @Override
    public void exposeAdvert(DynamicListBean.DataBean item) {
        if (mAdvertManager != null && item != null) {
            mAdvertManager.reportExposure(mDetailAdvert);
        }
    }

    @Override
    public void clickAdvert(DynamicListBean.DataBean item) {
        if (mAdvertManager != null) {
            // Throws ClassCastException if the helper was built with a context that is not an
            // Activity.
            mAdvertManager.handleAdvertClick((Activity) mContext, mDetailAdvert);
        }
    }

    public DynamicListBean.DataBean loadDetailItem() {
        DynamicListBean.DataBean result = null;
        AdvertDetailBean detail = mAdvertManager.getAdvertDetail("NEWS_DETAIL_MODE", 0);
        if (detail != null && detail.getMaterials() != null && detail.getMaterials().size() > 0) {
            mDetailAdvert = detail;
            result = convertMaterial(detail.getMaterials().get(0));
        }
        return result;
    }

}
