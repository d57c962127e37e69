/*
 * Holds the server's answer to a profile change, with the success flag nested under data.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * Reply of the profile changes: {data:{is_success}}.
 */
public class AlterUserInfoBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * A boolean field starts false, so a reply without this key reads as not successful.
         */
        private boolean is_success;

        public boolean is_success() {
            return is_success;
        }

        public void setIs_success(boolean is_success) {
            this.is_success = is_success;
        }
    }
}
