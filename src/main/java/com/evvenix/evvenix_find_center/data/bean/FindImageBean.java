package com.evvenix.evvenix_find_center.data.bean;

import java.io.Serializable;

/**
 * One tool tile of the find centre.
 */
public class FindImageBean implements Serializable {
    private String name;
    private String image_url;
    private String image_tips_url;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_tips_url() {
        return image_tips_url;
    }

    public void setImage_tips_url(String image_tips_url) {
        this.image_tips_url = image_tips_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
