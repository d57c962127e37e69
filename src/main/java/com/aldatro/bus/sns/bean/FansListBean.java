/*
 * Response wrapper extending BaseBean whose data field holds the list of FansDetailBean entries,
 * or null if unset.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class FansListBean extends BaseBean {

    private List<FansDetailBean> data;

    public List<FansDetailBean> getData() {
        return data;
    }

    public void setData(List<FansDetailBean> data) {
        this.data = data;
    }
}
