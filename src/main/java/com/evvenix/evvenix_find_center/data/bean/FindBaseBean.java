package com.evvenix.evvenix_find_center.data.bean;

import com.evvenix.bean.BaseBean;
import java.util.List;

/**
 * Sections of the find centre: {data:[section]}.
 */
public class FindBaseBean extends BaseBean {
    private List<FindBean> data;

    public List<FindBean> getData() {
        return data;
    }

    public void setData(List<FindBean> data) {
        this.data = data;
    }
}
