/*
 * Contract for loading discovery data and banners, with listener setters and a detach hook.
 */
package com.evvenix.evvenix_find_center.data.dao;

public interface FindDataSource {
    void getFindData();

    void setDataFetchedListener(FindDataManager.DataFetchedListener l);

    void setBanerDataFetchListener(FindDataManager.BannerDataFetchListener banerDataFetchListener);

    void getBanner();

    void onDetach();
}
