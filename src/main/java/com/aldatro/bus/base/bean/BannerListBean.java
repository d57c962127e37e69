/*
 * A plain holder with no checks: data and every banner field stay null until set or parsed, so a
 * response without them leaves nulls for callers to test. DataBean implements Serializable, and
 * its advert flag defaults to false until setIsAdvert sets it.
 */
package com.aldatro.bus.base.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Banners of a page (web.getBanner): {data:[{jump_content, cover_url}]}.
 */
public class BannerListBean extends BaseBean {
    /**
     * Null until set, and may be empty; callers must check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One banner.
     */
    public static class DataBean implements Serializable {
        /** where a tap leads: show://web?url=..., show://news?id=..., native://albumDetail?id=... */
        private String jump_content;
        private String cover_url;
        /** local: the slot shows an advert */
        private boolean advert;

        public String getJump_content() {
            return jump_content;
        }

        public void setJump_content(String jump_content) {
            this.jump_content = jump_content;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public boolean isAdvert() {
            return advert;
        }

        /**
         * Named setIsAdvert while the getter is isAdvert, so a bean mapper looking for setAdvert
         * would not find it.
         */
        public void setIsAdvert(boolean advert) {
            this.advert = advert;
        }
    }
}
