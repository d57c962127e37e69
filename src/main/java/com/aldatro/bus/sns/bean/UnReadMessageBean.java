package com.aldatro.bus.sns.bean;

/**
 * The unread count arrives as a string and must be parsed before any arithmetic.
 */
public class UnReadMessageBean {

    private String un_read;

    public String getUn_read() {
        return un_read;
    }

    public void setUn_read(String un_read) {
        this.un_read = un_read;
    }
}
