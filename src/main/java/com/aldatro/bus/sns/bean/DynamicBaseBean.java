/*
 * Response wrapper extending BaseBean that carries one dynamic-list entry, the same DataBean type
 * the list adapter binds.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

public class DynamicBaseBean extends BaseBean {
    private DynamicListBean.DataBean data;

    public DynamicListBean.DataBean getData() {
        return data;
    }

    public void setData(DynamicListBean.DataBean data) {
        this.data = data;
    }
}
