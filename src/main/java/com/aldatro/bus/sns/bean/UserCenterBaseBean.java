package com.aldatro.bus.sns.bean;

import com.evvenix.bean.BaseBean;

/**
 * Response wrapper holding the user center data.
 */
public class UserCenterBaseBean extends BaseBean{
    private UserCenterBean data;

    public UserCenterBean getData() {
        return data;
    }

    public void setData(UserCenterBean data) {
        this.data = data;
    }
}
