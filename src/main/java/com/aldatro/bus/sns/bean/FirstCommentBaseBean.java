/*
 * Response wrapper extending BaseBean with one FirstCommentBean in its data field.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

public class FirstCommentBaseBean  extends BaseBean {

    private FirstCommentBean data;

    public FirstCommentBean getData() {
        return data;
    }

    public void setData(FirstCommentBean data) {
        this.data = data;
    }
}
