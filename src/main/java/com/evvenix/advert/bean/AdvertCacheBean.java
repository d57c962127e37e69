/*
 * Pairs a serialized advert data string with a separate sha1 string, as a plain holder with no
 * logic of its own.
 */
package com.evvenix.advert.bean;

/**
 * @Description:广告数据缓存bean
 */
public class AdvertCacheBean {
    private String dataJson;
    private String sha1;

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public String getSha1() {
        return sha1;
    }

    public void setSha1(String sha1) {
        this.sha1 = sha1;
    }

}
