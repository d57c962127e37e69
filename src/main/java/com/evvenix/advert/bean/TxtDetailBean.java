package com.evvenix.advert.bean;

/**
 * One text of an advert material.
 */
public class TxtDetailBean {
    /** role of the text: title, description ... */
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
