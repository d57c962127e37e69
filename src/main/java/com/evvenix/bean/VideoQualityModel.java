/*
 * Pairs one quality key with a list of WQVideoModel line URLs and maps the key to a display title.
 */
package com.evvenix.bean;

import java.util.ArrayList;

public class VideoQualityModel {
    private ArrayList<WQVideoModel> videoLineUrls = new ArrayList<>();
    private String mQuality;
    private boolean mIsDefaultQuality = false;


    public VideoQualityModel(String quality) {
        this.mQuality = quality;
    }

    public String getQuality() {
        return mQuality;
    }

    /**
     * 获取每种清晰度的title
     */
    public String getQualityTitle() {
        // This is the fallback: any key other than the three checked below, for example "720p",
        // yields 标清, the same as sd.
        String qualityTitle = "标清";
        // mQuality.equals throws NullPointerException if the quality is null; for example, "hd"
        // fails this test, matches the next one, and returns 高清.
        if (mQuality.equals("sd")) {
            qualityTitle = "标清";
        } else if (mQuality.equals("hd")) {
            qualityTitle = "高清";
        } else if (mQuality.equals("shd")) {
            qualityTitle = "超清";
        }
        return qualityTitle;
    }

    public void setQuality(String mQuality) {
        this.mQuality = mQuality;
    }

    public ArrayList<WQVideoModel> getVideoLineUrls() {
        return videoLineUrls;
    }

    public void setVideoLineUrls(ArrayList<WQVideoModel> videoLineUrls) {
        this.videoLineUrls = videoLineUrls;
    }

}
