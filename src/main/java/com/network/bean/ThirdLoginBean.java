/*
 * Extends BaseBean with a nested DataBean. The DataBean holds an access token, a phone-binding
 * flag, a numeric user id and a BusUserBean.UserMasterBean user record. All of these are read and
 * written through plain getters and setters, and nothing is checked or derived on the way.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;

public class ThirdLoginBean extends BaseBean
{
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Unset fields keep Java defaults: a null token and user info, a false flag, and a user id of
     * 0.
     */
    public static class DataBean
    {
        private String accessToken;
        private boolean needBindPhone;
        private int userId;
        private BusUserBean.UserMasterBean userInfo;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public boolean isNeedBindPhone() {
            return needBindPhone;
        }

        public void setNeedBindPhone(boolean needBindPhone) {
            this.needBindPhone = needBindPhone;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public BusUserBean.UserMasterBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(BusUserBean.UserMasterBean userInfo) {
            this.userInfo = userInfo;
        }

    }
}
