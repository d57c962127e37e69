package com.evvenix.advert.bean;

/**
 * One picture of an advert material.
 */
public class ImageDetailBean {
    /** role of the picture: cover, image, icon ... */
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
