/*
 * Caches a resolved video play address with its source page URL, request headers and the time it
 * was resolved, and reports whether that address is older than fifteen minutes.
 */
package com.aldatro.bus.sns.bean;

import java.util.Map;

public class VideoLocalParseBean {


    private String sourceUrl;       //视频播放页面URL
    private Map<String, String> header;             //header内容
    private String parseUrl;        //解析后的视频播放地址
    /**
     * Zero until set, so a fresh instance reports out of date.
     */
    private long parseTime = 0;         //视频播放地址解析的时间，用于计算是否过期


    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String mSourceUrl) {
        this.sourceUrl = mSourceUrl;
    }

    public String getParseUrl() {
        return parseUrl;
    }

    public void setParseUrl(String parseUrl) {
        this.parseUrl = parseUrl;
    }

    public long getParseTime() {
        return parseTime;
    }

    public void setParseTime(long parseTime) {
        this.parseTime = parseTime;
    }

    /**
     * Returns the stored map reference itself, so changes to it show up here.
     */
    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    /**
     * 解析的播放地址是否已超过15分钟
     */
    public boolean isOutOfDate() {
        // The absolute difference means a parseTime in the future also ages out. The limit is
        // 1000*60*15 = 900000 ms, and exactly 900000 ms still counts as current because the test
        // is strictly greater.
        long currentTime = System.currentTimeMillis();
        //毫秒*60*15 =15分钟
        return Math.abs(currentTime - parseTime) > 1000 * 60 * 15;
    }
}
