/*
 * Inserts ads into a news list at positions configured for "NEWS_MODE", which are read once when
 * the helper is built. insertAdverts changes the caller's list in place. It records each filled
 * position so later pages do not fill it again, and maps each inserted item to its ad detail for
 * exposure and click reporting. clearState empties both records so every position can be filled
 * again.
 */
package com.aldatro.bus.sns.advert;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.aldatro.bus.sns.bean.DynamicListBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsListAdvertHelper extends AdvertBaseHelper {

    /**
     * List indexes already given an ad; checked before inserting and cleared only by clearState.
     */
    private Set<Integer> mShownPositions;
    /**
     * Lookups in exposeAdvert and clickAdvert need the same item object that was inserted, or one
     * equal to it.
     */
    private HashMap<DynamicListBean.DataBean, AdvertDetailBean> mAdvertMap;

    private int[] mInsertPositions;

    public NewsListAdvertHelper(Context context) {
        super(context);
        mShownPositions = new HashSet<>();
        mAdvertMap = new HashMap<>();
        mInsertPositions = mAdvertManager.getAdvertPositions("NEWS_MODE");
    }

    public void clearState() {
        if (mShownPositions != null) {
            mShownPositions.clear();
        }
        if (mAdvertMap != null) {
            mAdvertMap.clear();
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        if (mAdvertManager != null) {
            mAdvertManager.bindRecyclerView(recyclerView, layoutManager, "NEWS_MODE");
        }
    }

    @Override
    public void loadAdverts(boolean isPullRefresh) {
        if (mAdvertManager != null) {
            mAdvertManager.loadAdverts("NEWS_MODE", 20, true);
        }
    }

    public void insertAdverts(List<DynamicListBean.DataBean> itemList, int startPosition) {
        if (!AdvertManager.isAdvertEnabled("NEWS_MODE") ||
                itemList == null || itemList.size() <= 0) {
            return;
        }

        if (mInsertPositions == null || mInsertPositions.length <= 0) {
            return;
        }

        // Array index i is paired with ad slot i + 1 when the detail is fetched.
        for (int i = 0, s = mInsertPositions.length; i < s; i++) {
            int pos = mInsertPositions[i];
            // Negative configured positions are treated as the list head.
            if (pos < 0) {
               pos = 0; // 容错
            }

            if (pos >= startPosition
                    && !mShownPositions.contains(pos)) {
                // 1.确定广告位置
                int listSize = itemList.size();
                // Stops at the first position past the list end, skipping later entries even if
                // smaller: for a list of 10 and positions {3, 12, 5}, 3 is filled (size becomes
                // 11), 12 breaks the loop, and 5 is never tried.
                if (pos > listSize) {
                    break;
                }

                // 2.获取广告数据
                AdvertDetailBean detailBean = mAdvertManager.getAdvertDetail("NEWS_MODE", i + 1);
                if (detailBean == null
                        || detailBean.getMaterials() == null
                        || detailBean.getMaterials().size() <= 0) {
                    // The position is not marked shown, so a later call can try it again.
                    continue;
                }

                DynamicListBean.DataBean dataBean = convertMaterial(detailBean.getMaterials().get(0));
                if (dataBean != null) {
                    dataBean.setAdvertTag(detailBean.getTag_desc());
                    // 3.将广告数据插入
                    if (pos < listSize) {
                        // Inserting shifts the following items, and listSize is re-read on the
                        // next pass, so later positions count earlier ads.
                        itemList.add(pos, dataBean);
                    } else if (pos == itemList.size()) {
                        DynamicListBean.DataBean nextDataBean = itemList.get(listSize - 1);
                        dataBean.setId(nextDataBean.getId());
                        dataBean.setCreate_time(nextDataBean.getCreate_time());
                        itemList.add(dataBean);
                    }
                    // A position counts as shown only when conversion produced an item.
                    mShownPositions.add(pos);
                    mAdvertMap.put(dataBean, detailBean);
                }
            }
        }
    }

    @Override
    public void exposeAdvert(DynamicListBean.DataBean item) {
        if (mAdvertManager != null && item != null) {
            mAdvertManager.reportExposure(mAdvertMap.get(item));
        }
    }

    @Override
    public void clickAdvert(DynamicListBean.DataBean item) {
        if (mAdvertManager != null) {
            mAdvertManager.handleAdvertClick((Activity) mContext, mAdvertMap.get(item));
        }
    }

}
