package com.network.bean;

import com.evvenix.bean.BaseBean;

/**
 * Reply of user.getVerifyCode.
 */
public class VerificationCodeBean extends BaseBean {
}
