package com.evvenix.bean;

import java.io.Serializable;

/**
 * One advert of a banner carousel.
 */
public class AdvertBean implements Serializable {
    private String image_url;
    /** "advert", a page or a content type */
    private String redirect_type;
    /** id or URL the redirect opens */
    private String redirect_data;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getRedirect_type() {
        return redirect_type;
    }

    public void setRedirect_type(String redirect_type) {
        this.redirect_type = redirect_type;
    }

    public String getRedirect_data() {
        return redirect_data;
    }

    public void setRedirect_data(String redirect_data) {
        this.redirect_data = redirect_data;
    }
}
