/*
 * Wraps a list of AdvertCacheBean entries in one data field, as a plain holder with no logic.
 */
package com.evvenix.advert.bean;

import java.util.List;

/**
 * @Description:广告数据缓存bean
 */
public class AdvertCacheListBean {
    private List<AdvertCacheBean> data;              //广告数据列表

    public List<AdvertCacheBean> getData() {
        return data;
    }

    public void setData(List<AdvertCacheBean> data) {
        this.data = data;
    }

}
