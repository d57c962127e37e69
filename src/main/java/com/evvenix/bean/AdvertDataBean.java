/*
 * Adds the advert list to BaseBean's envelope fields; the list stays null until set, so callers
 * check it before iterating.
 */
package com.evvenix.bean;

import java.util.List;

/**
 * Reply of ad.list: {data:[advert]}.
 */
public class AdvertDataBean extends BaseBean {
    private List<AdvertBean> data;

    public List<AdvertBean> getData() {
        return data;
    }

    public void setData(List<AdvertBean> data) {
        this.data = data;
    }
}
