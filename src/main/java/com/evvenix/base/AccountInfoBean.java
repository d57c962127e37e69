package com.evvenix.base;

import com.evvenix.bean.BaseBean;

import java.io.Serializable;

/**
 * The app-open account of a user: the open id and the open SDK token kept by the user session.
 */
public class AccountInfoBean extends BaseBean {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean implements Serializable {

        private String openId;

        private String openToken;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getOpenToken() {
            return openToken;
        }

        public void setOpenToken(String openToken) {
            this.openToken = openToken;
        }
    }
}
