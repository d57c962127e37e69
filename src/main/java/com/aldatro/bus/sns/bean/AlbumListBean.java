/*
 * Wraps one page of albums; data stays null until set, so check it for null as well as for empty.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.util.List;

/**
 * A page of albums: {data:[album], list_size}.
 */
public class AlbumListBean extends BaseBean {
    private List<AlbumBean> data;

    public List<AlbumBean> getData() {
        return data;
    }

    public void setData(List<AlbumBean> data) {
        this.data = data;
    }
}
