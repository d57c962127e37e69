package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.util.List;

/**
 * The words a text was split into (hanlp.splittext).
 */
public class BigBangBean extends BaseBean {
    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
