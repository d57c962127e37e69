package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

/**
 * Response wrapper holding the unread message count.
 */
public class UnReadMessageBaseBean extends BaseBean {

    private UnReadMessageBean data;

    public UnReadMessageBean getData() {
        return data;
    }

    public void setData(UnReadMessageBean data) {
        this.data = data;
    }
}
