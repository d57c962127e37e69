/*
 * Groups video sources by quality into four lists (720p, sd, hd and shd), each made of VideoData
 * entries. A VideoData holds a URL, a multi flag and a list of MultiVideoBean segments; the code
 * does not tie the flag to whether the list is filled, so readers should check both.
 */
package com.evvenix.bean;

import java.util.List;

public class VideoDataBeanNew {
    /**
     * All four lists start null until set, so each getter may return null.
     */
    private List<VideoData> p720List;
    private List<VideoData> sdList;
    private List<VideoData> hdList;
    private List<VideoData> shdList;

    public List<VideoData> getP720List() {
        return p720List;
    }

    public void setP720List(List<VideoData> p720List) {
        this.p720List = p720List;
    }

    public List<VideoData> getSdList() {
        return sdList;
    }

    public void setSdList(List<VideoData> sdList) {
        this.sdList = sdList;
    }

    public List<VideoData> getHdList() {
        return hdList;
    }

    public void setHdList(List<VideoData> hdList) {
        this.hdList = hdList;
    }

    public List<VideoData> getShdList() {
        return shdList;
    }

    public void setShdList(List<VideoData> shdList) {
        this.shdList = shdList;
    }

    public static class VideoData {

        private String url;
        private boolean isMulti;
        /**
         * Stays null until setMultiList runs, and the setter keeps the caller's list reference
         * rather than a copy.
         */
        private List<MultiVideoBean> multiList;//多段格式

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isMulti() {
            return isMulti;
        }

        public void setMulti(boolean multi) {
            isMulti = multi;
        }

        public List<MultiVideoBean> getMultiList() {
            return multiList;
        }

        public void setMultiList(List<MultiVideoBean> multiList) {
            this.multiList = multiList;
        }
    }
}
