/*
 * Runs a rotating two-image ad strip that loads through AdListFetcher and is driven by a
 * BannerHandler. Its container is a third of the screen width tall, with no side margins. The
 * constructor wires the listener, handler and animations, then starts the fetch thread.
 * buildLayout attaches the stacked ImageViews, and advanceIndex and showCurrentPair move through
 * the shared ads list and bind bitmaps plus FirstBannerClickListener and
 * SecondBannerClickListener. buildLayout must precede showCurrentPair, and release stops queued
 * handler work.
 */
package com.ixlara.reader.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlara.reader.ads.model.ADModel;
import com.ixlara.reader.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AdSlideshow {
    Handler tickHandler;
    Activity activity;
    int currentIndex = 0;
    int nextIndex = 0;
    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 2;
    /**
     * Filled by package helpers; both indices start at 0 and point into it.
     */
    List<ADModel> ads = new ArrayList<ADModel>();
    private RelativeLayout container;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    ImageView nextImage;
    ImageView currentImage;
    private final int intervalMs = 3500;
    AdClickListener clickListener;
    ViewGroup parent;

    public AdSlideshow(Activity activity, ViewGroup viewGroup, String channel, AdClickListener listener) {
        tickHandler = new BannerHandler(this);
        this.clickListener = listener;
        this.activity = activity;
        this.parent = viewGroup;

        // Enters from -100% to 0 of the view's own height over 500 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(500);

        // Leaves downward, from 0 to +100% of its own height.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        slideOutAnimation.setDuration(500);

        // Started after all fields are set, so the fetch thread begins with a fully wired object.
        new Thread(new AdListFetcher(this, activity, channel)).start();
    }

    /**
     * Passes gate to BannerMessageTask on a new thread; the caller does not wait for it.
     */
    final void loadAdAsync(int gate) {
        new Thread(new BannerMessageTask(this, gate)).start();
    }

    final void buildLayout() {
        RelativeLayout.LayoutParams inner = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        container = new RelativeLayout(activity);
        // Height is a third of the screen width: a 1080 px wide screen gives 360 px, while the
        // width fills the parent.
        int _h = DeviceUtils.getScreenWidth(activity) / 3;
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, _h);
        container.setLayoutParams(fl);
        container.setBackgroundColor(Color.WHITE);

        nextImage = new ImageView(activity);
        nextImage.setLayoutParams(inner);
        nextImage.setScaleType(ImageView.ScaleType.FIT_XY);

        currentImage = new ImageView(activity);
        currentImage.setLayoutParams(inner);
        currentImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // currentImage is added after nextImage, so it draws above it.
        container.addView(nextImage);
        container.addView(currentImage);

        parent.addView(container);
    }

    // moves both indices one step forward, wrapping at the end of the list
    final void advanceIndex() {
        // Each step moves on from the old current index. With 5 ads, current=1 gives current=2
        // and next=3. With one ad both stay at 0, and with an empty list both are 0, so
        // showCurrentPair's get(0) throws.
        currentIndex = currentIndex + 1;
        if (currentIndex >= ads.size()) {
            currentIndex = 0;
        }

        nextIndex = currentIndex + 1;
        if (nextIndex >= ads.size()) {
            nextIndex = 0;
        }
    }

    final void showCurrentPair() {
        // Both get calls need valid indices; with a single ad, both images show the same bitmap.
        currentImage.setImageBitmap(ads.get(currentIndex).getBitmap());
        nextImage.setImageBitmap(ads.get(nextIndex).getBitmap());

        // Fresh listeners on each call replace the ones already set on these views.
        currentImage.setOnClickListener(new FirstBannerClickListener(this));
        nextImage.setOnClickListener(new SecondBannerClickListener(this));
    }

    public void release() {
        if (tickHandler != null) {
            // A null token clears all pending messages and callbacks; nulling the field makes
            // repeated release calls do nothing.
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler = null;
        }
    }
}
