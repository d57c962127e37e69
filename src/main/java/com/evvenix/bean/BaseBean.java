package com.evvenix.bean;

import java.io.Serializable;

/**
 * The envelope of every API reply: {code, message, data}; list replies add list_size and more.
 * Each response bean extends it and adds its own data.
 */
public class BaseBean implements Serializable {
    private String code;
    private String message;
    private int list_size;
    private int more;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
