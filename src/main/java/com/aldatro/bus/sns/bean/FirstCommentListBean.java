/*
 * Response wrapper extending BaseBean with a list of FirstCommentBean in data, stored as given.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class FirstCommentListBean extends BaseBean {

    private List<FirstCommentBean> data;

    public List<FirstCommentBean> getData() {
        return data;
    }

    public void setData(List<FirstCommentBean> data) {
        this.data = data;
    }
}
