/*
 * Tracks one gif's playback in a list: the list row, the gif's place inside that row, whether the
 * row holds several gifs, a status code, a length and a source address. Unlike most beans here, it
 * is not Serializable.
 */
package com.aldatro.bus.sns.bean;

/**
 * Play state of one gif in the feed.
 */
public class GifPropertyBean {
    /** play state, 0 to 4, as GifPlayHelper sets it */
    private int status;
    /**
     * listPosition picks the row and gifPosition the gif inside it, so together they identify one
     * gif. Both default to 0, which is also a valid first position.
     */
    private int listPosition;
    private int gifPosition;
    private boolean multi;
    /** ms */
    private int duration;
    private String source_url;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getListPosition() {
        return listPosition;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public int getGifPosition() {
        return gifPosition;
    }

    public void setGifPosition(int gifPosition) {
        this.gifPosition = gifPosition;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }
}
