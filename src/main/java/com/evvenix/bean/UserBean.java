package com.evvenix.bean;

/**
 * The same reply as BusUserBean under the name UserSessionManager2 uses; UserBean.UserMasterBean is
 * BusUserBean.UserMasterBean.
 */
public class UserBean extends BusUserBean {
}
