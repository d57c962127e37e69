package com.evvenix.bean;

/**
 * A reply whose data is a number.
 */
public class IntegerBean extends BaseBean {
    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
