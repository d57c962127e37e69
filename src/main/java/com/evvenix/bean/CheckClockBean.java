/*
 * Holds the server clock check reply as BaseBean's common fields plus a nested DataBean that
 * carries the checked timestamp; data stays null until setData assigns it.
 */
package com.evvenix.bean;

import java.io.Serializable;

/**
 * Reply of the server clock check: {data:{check_timestamp}} in seconds.
 */
public class CheckClockBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * A primitive long, so a reply that never sets it reads as 0, not null.
         */
        private long check_timestamp;

        public long getCheck_timestamp() {
            return check_timestamp;
        }

        public void setCheck_timestamp(long check_timestamp) {
            this.check_timestamp = check_timestamp;
        }
    }
}
