/*
 * Extends BaseBean with one data field holding a BusUserBean.UserMasterBean, exposed through a
 * plain getter and setter.
 */
package com.network.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.BusUserBean;

public class UserInfoBean extends BaseBean
{
    private BusUserBean.UserMasterBean data;

    public BusUserBean.UserMasterBean getData() {
        return data;
    }

    public void setData(BusUserBean.UserMasterBean data) {
        this.data = data;
    }
}
