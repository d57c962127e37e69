/*
 * Describes one playable stream of a video: its title, URL, request headers, a playing flag, and
 * size and length kept as text; the accessors store and return each value unchanged.
 */
package com.evvenix.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * One playable line (stream) of a video.
 */
public class WQVideoModel implements Serializable {
    private String title;
    private String url;
    /** request headers of the stream */
    private Map<String, String> header;
    /**
     * Changes only through setPlaying; nothing here clears it on other streams.
     */
    private boolean playing;
    /** size in bytes and length in seconds, as text */
    private String mSize;
    private String mSeconds;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the same map that setHeader stored, so a caller's later edits to it show through
     * here.
     */
    public Map<String, String> getHeader() {
        return header;
    }

    /**
     * Serializing this object also serializes the map, which throws unless the given Map
     * implementation is itself Serializable.
     */
    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getmSize() {
        return mSize;
    }

    public void setmSize(String mSize) {
        this.mSize = mSize;
    }

    public String getmSeconds() {
        return mSeconds;
    }

    public void setmSeconds(String mSeconds) {
        this.mSeconds = mSeconds;
    }
}
