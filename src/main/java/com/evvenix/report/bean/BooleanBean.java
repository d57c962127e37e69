package com.evvenix.report.bean;

import com.evvenix.bean.BaseBean;

/**
 * A reply whose data is true or false.
 */
public class BooleanBean extends BaseBean {
    private boolean data;
    /** local: the id the call was about */
    private String id;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
