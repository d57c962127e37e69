/*
 * Holds the parsed reply of a phone login or bind: the inherited BaseBean fields plus a nested
 * data object that wraps the logged-in user's BusUserBean.UserMasterBean record.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;
import java.io.Serializable;

/**
 * Reply of the phone login and bind calls: {data:{userInfo}}.
 */
public class UserBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Typed as the nested master record of BusUserBean, so callers get the same user type the
         * rest of the code uses.
         */
        private BusUserBean.UserMasterBean userInfo;

        public BusUserBean.UserMasterBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(BusUserBean.UserMasterBean userInfo) {
            this.userInfo = userInfo;
        }
    }
}
