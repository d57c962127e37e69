/*
 * Wraps one CurrencyInfoDetailBean in the data field of a BaseBean subclass; data stays null until
 * setData runs.
 */
package com.evvenix.bean.guess;

import com.evvenix.bean.BaseBean;

/**
 * desc   : 货币相关的信息
 */
public class CurrencyInfoBean extends BaseBean {
    private CurrencyInfoDetailBean data;

    public CurrencyInfoDetailBean getData() {
        return data;
    }

    public void setData(CurrencyInfoDetailBean data) {
        this.data = data;
    }
}
