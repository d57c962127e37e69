/*
 * Runs a rotating strip of ad images inside a parent view supplied by the caller. The constructor
 * stores the activity, parent and click listener, creates a PanelHandler bound to this object and
 * the two 500 ms slide animations, then starts a PositionLoadTask thread for the channel.
 * buildLayout stacks two full-size ImageViews in a white container and attaches it. advanceIndex
 * and showCurrentPair then step through the shared ads list and bind bitmaps and click listeners
 * to those views. showCurrentPair needs buildLayout to have run first and a non-empty list;
 * release empties and drops the handler.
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

public class AdBannerSlideshow {
    private RelativeLayout container;
    private final int firstIndex;
    private final int secondIndex;
    private final int intervalMs;
    /**
     * Shared with package helpers through package access; every index used in this class points
     * into this list.
     */
    List<ADModel> ads;
    int currentIndex;
    ViewGroup parent;
    /**
     * Always the slot after currentIndex, wrapping to 0, so with a single ad both slots show the
     * same bitmap.
     */
    int nextIndex;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    /**
     * Created in the constructor; release clears its queue and sets it to null, so later release
     * calls do nothing.
     */
    Handler tickHandler;
    Activity activity;
    AdClickListener clickListener;
    ImageView nextImage;
    ImageView currentImage;

    public AdBannerSlideshow(Activity activity, ViewGroup viewGroup, String channel, AdClickListener listener) {
        tickHandler = new PanelHandler(this);
        this.ads = new ArrayList<ADModel>();
        this.intervalMs = 3500;
        this.firstIndex = 0;
        this.secondIndex = 1;
        this.currentIndex = 0;
        this.nextIndex = 0;
        this.clickListener = listener;
        this.activity = activity;
        this.parent = viewGroup;

        // Slides in from one own height above the final position: Y goes from -100% to 0 over 500
        // ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slideInAnimation.setDuration(500);

        // Slides out downward: Y goes from 0 to +100% of the view's own height.
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        slideOutAnimation.setDuration(500);

        // Started last, so every field above is already assigned when the loader thread begins.
        new Thread(new PositionLoadTask(this, activity, channel)).start();
    }

    final void loadAdAsync(int gate) {
        // Hands the gate value to PanelMessageTask on a fresh thread, so this call returns at
        // once.
        new Thread(new PanelMessageTask(this, gate)).start();
    }

    final void buildLayout() {
        RelativeLayout.LayoutParams inner = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        container = new RelativeLayout(activity);
        // Strip height is a fifth of the screen width: a 1080 px wide screen gives 216 px, while
        // the 20 px side margins only narrow it.
        int _h = DeviceUtils.getScreenWidth(activity) / 5;
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, _h);
        fl.leftMargin = 20;
        fl.rightMargin = 20;
        container.setLayoutParams(fl);
        container.setBackgroundColor(Color.WHITE);

        nextImage = new ImageView(activity);
        nextImage.setLayoutParams(inner);
        nextImage.setScaleType(ImageView.ScaleType.FIT_XY);

        currentImage = new ImageView(activity);
        currentImage.setLayoutParams(inner);
        currentImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // In a RelativeLayout a later child draws on top, so currentImage covers nextImage until
        // an animation moves it.
        container.addView(nextImage);
        container.addView(currentImage);

        parent.addView(container);
    }

    // moves both indices one step forward, wrapping at the end of the list
    final void advanceIndex() {
        // The new current index is one past the old current index, wrapping to 0. With 4 ads,
        // current=3 gives current=0 and next=1. An empty list leaves 0, which showCurrentPair
        // cannot read.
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
        currentImage.setImageBitmap(ads.get(currentIndex).getBitmap());
        nextImage.setImageBitmap(ads.get(nextIndex).getBitmap());

        // New listener objects are created on every call and replace the ones already set on these
        // views.
        currentImage.setOnClickListener(new PanelOneClickListener(this));
        nextImage.setOnClickListener(new PanelTwoClickListener(this));
    }

    public void release() {
        if (tickHandler != null) {
            // A null token removes every pending callback and message, not only those posted with
            // a given token.
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler = null;
        }
    }
}
