/*
 * Response wrapper extending BaseBean whose data field is a list of MessageDetailBean records,
 * held as given.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

import java.util.List;

public class MessageListBean extends BaseBean {

    private List<MessageDetailBean> data;

    public List<MessageDetailBean> getData() {
        return data;
    }

    public void setData(List<MessageDetailBean> data) {
        this.data = data;
    }
}
