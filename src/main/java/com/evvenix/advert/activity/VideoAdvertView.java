/*
 * Builds the view for a video advert from an already cached image: tapping the picture passes the
 * advert to the app's ad handler, and the close button gets the caller's listener.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.evvenix.advert.R;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.base.AppManager;

public class VideoAdvertView {

    private Activity activity;

    private View videoView;

    public VideoAdvertView(Activity activity) {
        this.activity = activity;
    }

    public View createView(final AdvertDetailBean detail, String imagePath, OnClickListener closeListener) {
        // Returns null instead of a view when the advert, activity or image path is missing, or
        // when the image cannot be decoded.
        if (detail == null || activity == null || TextUtils.isEmpty(imagePath)) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        videoView = inflater.inflate(R.layout.video_advert_layout, null);
        ImageView pic = (ImageView) videoView.findViewById(R.id.advert_img);
        pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppManager.getInstance().getAdHandler() != null) {
                    AppManager.getInstance().getAdHandler().bindAd(activity, detail);
                }
            }
        });
        // An empty listener makes the root clickable, so taps on its blank area are consumed
        // instead of reaching views behind it.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View button = videoView.findViewById(R.id.close_btn);
        button.setOnClickListener(closeListener);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath);
            try {
                pic.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
            }
        } catch (OutOfMemoryError e) {

        }
        // The bitmap is null for a missing or undecodable file and also after an out-of-memory
        // error.
        if (bitmap == null) {
            return null;
        }
        return videoView;
    }

}
