/*
 * Response wrapper extending BaseBean whose data field holds a single AlbumBean.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

public class AlbumDetailBean extends BaseBean {
    private AlbumBean data;

    public AlbumBean getData() {
        return data;
    }

    public void setData(AlbumBean data) {
        this.data = data;
    }
}
