/*
 * Video share popup built on ShareDialog2 with the video's list data. It sets the dialog title
 * after construction and returns true from shouldShowPlatforms and isCollectVisible.
 */
package com.aldatro.bus.sns.dynamic;

import android.support.v4.app.FragmentActivity;

import com.aldatro.bus.sns.bean.DynamicListBean;

/**
 * 视频分享
 */

public class VideoShareController extends ShareDialog2 {
    public VideoShareController(FragmentActivity activity, DynamicListBean.DataBean data) {
        super(activity, data);
        setTitle("分享视频");
    }

    @Override
    protected boolean shouldShowPlatforms() {
        return true;
    }

    @Override
    protected boolean isCollectVisible() {
        return true;
    }
}
