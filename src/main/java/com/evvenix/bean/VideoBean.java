/*
 * Describes a video to download by its id, preview image link, source link and parse type, all
 * kept as unchecked Strings behind plain getters and setters.
 */
package com.evvenix.bean;

import java.io.Serializable;

/**
 * A video to download.
 */
public class VideoBean implements Serializable {
    /**
     * The id and parse_type are plain text, not numbers or enums, so any value is accepted as it
     * is.
     */
    private String id;
    private String image_url;
    private String source_url;
    private String parse_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getParse_type() {
        return parse_type;
    }

    public void setParse_type(String parse_type) {
        this.parse_type = parse_type;
    }
}
