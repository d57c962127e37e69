/*
 * Groups an advert's monitoring requests by event: native load, banner show, click, watch and
 * download, each as a list of RequestDetailObject. It only holds data and sends nothing itself.
 * Each list stays null until its setter is called, and every getter hands back the stored list
 * itself, so a caller that edits a returned list edits this bean.
 */
package com.evvenix.advert.bean;

import java.util.List;

/**
 * @Description:beacons,点击 监测地址，下载图片成功 监测，播放视频监测
 */
public class BeaconsDetailBean {

    //原生的加载成功监测
    private List<RequestDetailObject> load;

    /**
     * banner 广告的展示报告
     */
    private List<RequestDetailObject> show;

    /**
     * banner,原生广告的点击监测地址
     */
    private List<RequestDetailObject> click;
    private List<RequestDetailObject> watch;
    /**
     * 下载类广告的的下载地址集合
     */
    private List<RequestDetailObject> download;

    public List<RequestDetailObject> getLoad() {
        return load;
    }

    public void setLoad(List<RequestDetailObject> load) {
        this.load = load;
    }

    public List<RequestDetailObject> getShow() {
        return show;
    }

    public void setShow(List<RequestDetailObject> show) {
        this.show = show;
    }

    public List<RequestDetailObject> getClick() {
        return click;
    }

    public void setClick(List<RequestDetailObject> click) {
        this.click = click;
    }

    public List<RequestDetailObject> getWatch() {
        return watch;
    }

    public void setWatch(List<RequestDetailObject> watch) {
        this.watch = watch;
    }

    public List<RequestDetailObject> getDownload() {
        return download;
    }

    public void setDownload(List<RequestDetailObject> download) {
        this.download = download;
    }
}
