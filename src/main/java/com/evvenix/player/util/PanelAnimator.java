package com.evvenix.player.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Slides the player's quality and settings panels out, at once or after a while without touches. */
public class PanelAnimator {

    /** How long a panel stays without touches before it slides out. */
    public static final long HIDE_DELAY = 5000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable qualityHide;
    private static Runnable settingsHide;

    public static void hideQualityPanel(View panel) {
        hidePanel(panel);
    }

    public static void hideSettingsPanel(View panel) {
        hidePanel(panel);
    }

    public static void scheduleQualityHide(Context context, final View panel) {
        cancelQualityHide();
        qualityHide = new Runnable() {
            @Override
            public void run() {
                hideQualityPanel(panel);
            }
        };
        handler.postDelayed(qualityHide, HIDE_DELAY);
    }

    public static void scheduleSettingsHide(Context context, final View panel) {
        cancelSettingsHide();
        settingsHide = new Runnable() {
            @Override
            public void run() {
                hideSettingsPanel(panel);
            }
        };
        handler.postDelayed(settingsHide, HIDE_DELAY);
    }

    public static void cancelQualityHide() {
        if (qualityHide != null) {
            handler.removeCallbacks(qualityHide);
            qualityHide = null;
        }
    }

    public static void cancelSettingsHide() {
        if (settingsHide != null) {
            handler.removeCallbacks(settingsHide);
            settingsHide = null;
        }
    }

    /** Slides a shown panel out to the right and leaves it gone; a missing or hidden panel stays as it is. */
    private static void hidePanel(final View panel) {
        if (panel == null || panel.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation slideOut = AnimationUtils.loadAnimation(panel.getContext(), android.R.anim.slide_out_right);
        panel.setVisibility(View.GONE);
        panel.startAnimation(slideOut);
    }
}
