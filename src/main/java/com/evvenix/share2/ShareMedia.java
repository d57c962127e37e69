/*
 * Holds the data for a shared video: title, thumbnail bitmap, description, file name, an auto-play
 * flag and a finished flag. The full constructor generates a random file name. The no-argument
 * constructor leaves every field at its default (null or false), so the file name has to be set
 * through setVideoName before it is used.
 */
package com.evvenix.share2;

import android.graphics.Bitmap;

import java.util.UUID;

public class ShareMedia {
    private boolean finished;
    private String title;
    private Bitmap thumbnail;
    private String description;
    private String videoName;
    private boolean autoPlay;

    public ShareMedia() {
    }

    /**
     * Each instance made this way gets its own name, a random UUID followed by ".mp4", so two
     * media objects never share a video file name unless setVideoName overrides it.
     */
    public ShareMedia(String title, Bitmap thumbnail, String description, boolean autoPlay) {
        this.title = title;
        this.thumbnail = thumbnail;
        this.description = description;
        this.videoName = UUID.randomUUID() + ".mp4";
        this.autoPlay = autoPlay;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * finished is false until setFinished(true) is called. No constructor sets it.
     */
    public boolean getFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
