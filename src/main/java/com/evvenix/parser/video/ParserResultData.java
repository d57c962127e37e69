/*
 * Groups parsed lines into three lists, one per quality, each entry a VideoData that holds either
 * a single url or, with the multi flag, a list of MultiVideoBean pieces. The lists start empty
 * rather than null, so they can be iterated before any setter runs. A setter replaces the list
 * with the one given, which may be null, without copying it.
 */
package com.evvenix.parser.video;

import com.evvenix.bean.MultiVideoBean;

import java.util.ArrayList;
import java.util.List;

/** Parsed lines sorted by quality (sd, hd, super hd). */
public class ParserResultData {
    /**
     * The getter hands back this live list, so adding to what it returns changes this object.
     */
    private List<VideoData> mSdList = new ArrayList<>();
    private List<VideoData> mHdList = new ArrayList<>();
    private List<VideoData> mShdList = new ArrayList<>();

    public List<VideoData> getmSdList() {
        return mSdList;
    }

    public void setmSdList(List<VideoData> mSdList) {
        this.mSdList = mSdList;
    }

    public List<VideoData> getmHdList() {
        return mHdList;
    }

    public void setmHdList(List<VideoData> mHdList) {
        this.mHdList = mHdList;
    }

    public List<VideoData> getmShdList() {
        return mShdList;
    }

    public void setmShdList(List<VideoData> mShdList) {
        this.mShdList = mShdList;
    }

    /** One line: a url (or a concat index of segments), its length, size and request headers (a JSON list of "Name: value"). */
    public static class VideoData {
        private String url;
        /**
         * Nothing here ties this flag to multiList, so the two have to be set together.
         */
        private boolean isMulti;
        private List<MultiVideoBean> multiList;
        /**
         * Whole seconds only; 0 until set.
         */
        private int seconds;
        /**
         * A long, so values past 2147483647 fit; 0 until set.
         */
        private long size;
        private String header;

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

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }
    }
}
