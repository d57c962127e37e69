/*
 * Response wrapper extending BaseBean whose data field holds a list of AlbumTipsBean, stored as
 * given and possibly null.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class AlbumTipsListBean extends BaseBean {

    private List<AlbumTipsBean> data;

    public List<AlbumTipsBean> getData() {
        return data;
    }

    public void setData(List<AlbumTipsBean> data) {
        this.data = data;
    }
}
