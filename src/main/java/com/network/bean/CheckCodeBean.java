/*
 * Holds the parsed reply of a verify-code check: the inherited BaseBean fields plus a nested data
 * object with a registered string and an int bind flag, each read and written through plain
 * getters and setters.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import java.io.Serializable;

/**
 * Reply of user.checkLoginVerifyCode / user.checkBindVerifyCode.
 */
public class CheckCodeBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Implements Serializable, so a data object can go through Java serialization, for example as
     * an Intent extra.
     */
    public static class DataBean implements Serializable {
        private String registered;
        /** 0 the phone is not bound yet */
        private int bind;

        public String getRegistered() {
            return registered;
        }

        public void setRegistered(String registered) {
            this.registered = registered;
        }

        public int getBind() {
            return bind;
        }

        public void setBind(int bind) {
            this.bind = bind;
        }
    }
}
