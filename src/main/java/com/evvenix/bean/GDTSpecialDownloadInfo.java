/*
 * Holds the name, description, icon and background image of an advertised app's download dialog as
 * four Strings with plain getters and setters; nothing is checked or converted.
 */
package com.evvenix.bean;

import java.io.Serializable;

/**
 * What the download dialog of an advertised app shows.
 */
public class GDTSpecialDownloadInfo implements Serializable {
    private String name;
    private String desc;
    /**
     * Both image fields are stored exactly as given; nothing here checks that they hold URLs.
     */
    private String icon;
    private String bgUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }
}
