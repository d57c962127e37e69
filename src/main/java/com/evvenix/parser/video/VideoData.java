package com.evvenix.parser.video;

import com.evvenix.bean.VideoQualityModel;

import java.util.List;

/** The result of one parse: the streams by quality and when they were parsed. */
public class VideoData {
    private List<VideoQualityModel> list;
    private long parserTime = System.currentTimeMillis();

    public List<VideoQualityModel> getList() {
        return list;
    }

    /** Stores the streams and stamps the time of the result. */
    public void setList(List<VideoQualityModel> list) {
        this.list = list;
        this.parserTime = System.currentTimeMillis();
    }

    public long getParserTime() {
        return parserTime;
    }
}
