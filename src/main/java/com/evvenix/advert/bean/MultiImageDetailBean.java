package com.evvenix.advert.bean;

import java.util.List;

/**
 * A group of pictures of an advert material.
 */
public class MultiImageDetailBean {
    private List<ImageDetailBean> imgs;

    public List<ImageDetailBean> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageDetailBean> imgs) {
        this.imgs = imgs;
    }
}
