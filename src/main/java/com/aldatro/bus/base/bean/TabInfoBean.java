package com.aldatro.bus.base.bean;

import java.io.Serializable;

/**
 * One tab of a paged screen (home channels, albums, find centre).
 */
public class TabInfoBean implements Serializable {
    private String name;
    /** "0" follow feed, "3" tag */
    private String type;
    private String tag_id;
    /** page of a web tab */
    private String url;
    /** empty, "0" or "3" a list; otherwise a web page */
    private String pageType;

    public TabInfoBean(String name, String type, String tagId) {
        this.name = name;
        this.type = type;
        this.tag_id = tagId;
    }

    public TabInfoBean(String name, String type, String tagId, String url, String pageType) {
        this(name, type, tagId);
        this.url = url;
        this.pageType = pageType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }
}
