/*
 * Pairs a list of text specs with an int count; nothing here checks count against the list size,
 * so the two values can differ.
 */
package com.evvenix.advert.bean;

import java.util.List;

/**
 * @Description:文字的展示规范
 */
public class MultiTxtDetailBean {
    private List<TxtDetailBean> txts;
    private int                 count;

    public List<TxtDetailBean> getTxts() {
        return txts;
    }

    public void setTxts(List<TxtDetailBean> txts) {
        this.txts = txts;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
