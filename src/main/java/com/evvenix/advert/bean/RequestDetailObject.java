package com.evvenix.advert.bean;

/**
 * One beacon request of an advert (load, show, click, watch, download).
 */
public class RequestDetailObject {
    /** address the beacon requests */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
