/*
 * Response wrapper extending BaseBean with a list of MyCommentBean entries in data; null until
 * set.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class MyCommentListBean extends BaseBean {

    private List<MyCommentBean> data;

    public List<MyCommentBean> getData() {
        return data;
    }

    public void setData(List<MyCommentBean> data) {
        this.data = data;
    }

}
