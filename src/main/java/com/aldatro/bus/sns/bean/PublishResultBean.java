package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

/**
 * Reply of trends.add.
 */
public class PublishResultBean extends BaseBean {
    /** id of the new post */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
