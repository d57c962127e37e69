/*
 * Response wrapper extending BaseBean with one SendCommentDetailBean in its data field.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

public class SendCommentBean extends BaseBean {
    private SendCommentDetailBean data;

    public SendCommentDetailBean getData() {
        return data;
    }

    public void setData(SendCommentDetailBean data) {
        this.data = data;
    }

}
