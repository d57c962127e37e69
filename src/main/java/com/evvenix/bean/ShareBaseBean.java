/*
 * Holds a web page's share request as five Strings (link, short and long title, image link,
 * description) with plain getters and setters that neither check nor convert.
 */
package com.evvenix.bean;

import java.io.Serializable;

/**
 * What a web page asks to share.
 */
public class ShareBaseBean implements Serializable {
    private String url;
    private String title;
    /**
     * Kept separate from title, so either one can be set or left null on its own.
     */
    private String title_long;
    /**
     * Serializable holds for the whole object because every field is a String.
     */
    private String imgLink;
    private String desc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_long() {
        return title_long;
    }

    public void setTitle_long(String title_long) {
        this.title_long = title_long;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
