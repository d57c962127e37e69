package com.network.bean;

import com.evvenix.bean.BaseBean;

/**
 * A reply whose data is a plain string, e.g. "true".
 */
public class NormalBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
