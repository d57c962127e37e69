/*
 * Top-level ad response: AdvertDao parses the response string into this, then caches images from
 * only the first AdvertDetailBean in data.
 */
package com.evvenix.advert.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

/**
 * @Description:广告数据bean
 */
public class AdvertListBean extends BaseBean {
    private List<AdvertDetailBean> data;              //广告数据列表

    public List<AdvertDetailBean> getData() {
        return data;
    }

    public void setData(List<AdvertDetailBean> data) {
        this.data = data;
    }

}
