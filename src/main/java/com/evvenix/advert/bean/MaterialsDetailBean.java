/*
 * Holds an advert's creative material in several possible forms (single images, multi-image
 * groups, text, multi-text, rich media, feeds and video), with type naming the form in use.
 * AdvertDao.saveAdvertData compares type against the AdvertManager constants for single image,
 * multi image and feeds, and collects image URLs only from the matching list. Any other type
 * yields no images to cache. The whole bean is also serialized to JSON and passed through
 * AdvertManager.encodeMaterial, and the result is stored with the cached images.
 */
package com.evvenix.advert.bean;

import java.util.List;

/**
 * @Description:广告物料详情bean
 */
public class MaterialsDetailBean {
    /**
     * 推广方式类型
     */
    private String type;
    /**
     * 图片物料
     */
    private List<ImageDetailBean> img;
    /**
     * 多图物料
     */
    private List<MultiImageDetailBean> multi_img;
    /**
     * 文字的展示规范
     */
    private List<TxtDetailBean> txt;
    /**
     * 多文字的展示规范
     */
    private List<MultiTxtDetailBean> multi_txt;
    /**
     * 富媒体的展示规范
     */
    private List<HTMLDetailBean> html;
    /**
     * feeds流
     */
    private List<FeedsDetailBean> feeds;
    /**
     * 视频的展示规范
     */
    private List<VideoDetailBean> video;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<FeedsDetailBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedsDetailBean> feeds) {
        this.feeds = feeds;
    }

    public List<HTMLDetailBean> getHtml() {
        return html;
    }

    public void setHtml(List<HTMLDetailBean> html) {
        this.html = html;
    }

    public List<ImageDetailBean> getImg() {
        return img;
    }

    public void setImg(List<ImageDetailBean> img) {
        this.img = img;
    }

    /**
     * When type is the multi-image constant, saveAdvertData takes images only from element 0 of
     * this list, so further groups are not cached.
     */
    public List<MultiImageDetailBean> getMulti_img() {
        return multi_img;
    }

    public void setMulti_img(List<MultiImageDetailBean> multi_img) {
        this.multi_img = multi_img;
    }

    public List<TxtDetailBean> getTxt() {
        return txt;
    }

    public void setTxt(List<TxtDetailBean> txt) {
        this.txt = txt;
    }

    public List<MultiTxtDetailBean> getMulti_txt() {
        return multi_txt;
    }

    public void setMulti_txt(List<MultiTxtDetailBean> multi_txt) {
        this.multi_txt = multi_txt;
    }

    public List<VideoDetailBean> getVideo() {
        return video;
    }

    public void setVideo(List<VideoDetailBean> video) {
        this.video = video;
    }
}
