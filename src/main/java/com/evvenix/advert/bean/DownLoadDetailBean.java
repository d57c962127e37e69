/*
 * Describes one direct-download target: a destination type string plus a DownLoadAppInfo carrying
 * the app's details, with no logic of its own.
 */
package com.evvenix.advert.bean;

/**
 * @Description:下载广告bean
 */
public class DownLoadDetailBean {
    /**
     * app下载地址类型
     */
    private String dst_type;
    /**
     * 下载app的信息
     */
    private DownLoadAppInfo app_info;

    public String getDst_type() {
        return dst_type;
    }

    public void setDst_type(String dst_type) {
        this.dst_type = dst_type;
    }

    public DownLoadAppInfo getApp_info() {
        return app_info;
    }

    public void setApp_info(DownLoadAppInfo app_info) {
        this.app_info = app_info;
    }

}
