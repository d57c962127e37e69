package com.evvenix.advert.bean;

/**
 * The app an advert downloads.
 */
public class DownLoadAppInfo {

    /** The app's name, shown in the download dialog. */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
