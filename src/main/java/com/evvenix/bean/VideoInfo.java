/*
 * Fixed description of one video (path, name, id, thumbnail path and duration), all set by the
 * constructor and exposed through getters only.
 */
package com.evvenix.bean;

/**
 * 视频实体类
 */

public class VideoInfo {

    private String videoPath; //视频路径
    private String videoName; //视频名称
    private long videoId;     //视频ID
    private String videoImagePath;//视频缩略图路径
    /**
     * The unit is whatever the constructor's caller supplies; nothing here converts it.
     */
    private long videoDuration;//视频时长

    public VideoInfo(String videoPath, String videoName, long videoId,String videoImagePath,long videoDuration) {
        this.videoPath = videoPath;
        this.videoName = videoName;
        this.videoId = videoId;
        this.videoImagePath = videoImagePath;
        this.videoDuration = videoDuration;
    }

    /**
     * Returns a Long boxed from the primitive field, so the result is never null.
     */
    public Long getVideoDuration() {
        return videoDuration;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getVideoImagePath() {
        return videoImagePath;
    }

}
