package com.evvenix.evvenix_find_center.data.bean;

import java.io.Serializable;

/**
 * One banner of the find centre.
 */
public class BannerBean implements Serializable {
    private String jump_content;
    private String cover_url;

    public String getJump_content() {
        return jump_content;
    }

    public void setJump_content(String jump_content) {
        this.jump_content = jump_content;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }
}
