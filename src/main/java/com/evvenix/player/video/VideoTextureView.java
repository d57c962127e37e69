package com.evvenix.player.video;

import android.content.Context;
import android.view.TextureView;

import com.evvenix.player.config.VideoDisplayType;

/** The surface a player draws its video on, sized to keep the video's aspect ratio. */
public class VideoTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public VideoTextureView(Context context) {
        super(context);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0
                && VideoDisplayType.getShowType() == VideoDisplayType.SCREEN_TYPE_FULL) {
            // fill the box given, keeping the video's ratio (the parent cuts off the overflow)
            if (videoWidth * height > width * videoHeight) {
                width = height * videoWidth / videoHeight;
            } else if (videoWidth * height < width * videoHeight) {
                height = width * videoHeight / videoWidth;
            }
        } else if (videoWidth > 0 && videoHeight > 0) {
            // fit inside the box given, keeping the video's ratio
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
