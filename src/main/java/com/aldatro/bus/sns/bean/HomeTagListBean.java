/*
 * Wraps the home feed's channel list: data holds one DataBean per channel, each with an int id and
 * a display name.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;
import java.util.List;

/**
 * Channels of the home feed (web.getTabList).
 */
public class HomeTagListBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * An int here, while other tag beans keep ids as strings; a missing id reads as 0.
         */
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
