package com.evvenix.evvenix_find_center.data.bean;

import com.evvenix.bean.BaseBean;
import java.util.List;

/**
 * Banners of the find centre: {data:[banner]}.
 */
public class FindBannerBean extends BaseBean {
    private List<BannerBean> data;

    public List<BannerBean> getData() {
        return data;
    }

    public void setData(List<BannerBean> data) {
        this.data = data;
    }
}
