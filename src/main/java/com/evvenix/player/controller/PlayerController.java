/*
 * Follows the device's rotation through an OrientationEventListener enabled in the constructor and
 * asks the activity for portrait or landscape. The landscape flag mirrors the last request made.
 * userRequested marks a turn made by toggleOrientation, so the sensor does not undo it before the
 * device itself reaches that orientation. Only release() disables the sensor.
 */
package com.evvenix.player.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.evvenix.player.video.WQBaseVideoPlayer;

/**
 * Turns the activity of a player between portrait and landscape: on request (the full-screen
 * button) and, while enabled, with the device's orientation sensor.
 */
public class PlayerController {

    private final Activity activity;
    private final WQBaseVideoPlayer player;
    private final OrientationEventListener sensorListener;
    private boolean enabled = true;
    private boolean landscape;
    private boolean userRequested;

    public PlayerController(Activity activity, WQBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        // The player is given this controller before the sensor starts reporting.
        player.setOrientationHelper(this);
        sensorListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!enabled || rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Portrait band is 0–30 and 330–359 degrees; readings in the gaps (31–49, 131–229,
                // 311–329) change nothing, so a wobble near a boundary does not flip the screen.
                if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                    if (landscape) {
                        // After toggleOrientation picks landscape with the device upright
                        // (rotation 10), this skips; turning to 90 clears userRequested, and back
                        // at 10 the screen returns to portrait.
                        if (!userRequested) {
                            backToPortrait();
                        }
                    } else {
                        // The device has caught up with a requested portrait, so the sensor takes
                        // over again.
                        userRequested = false;
                    }
                } else if ((rotation >= 230 && rotation <= 310) || (rotation >= 50 && rotation <= 130)) {
                    if (!landscape) {
                        if (!userRequested) {
                            setLandscape();
                        }
                    } else {
                        userRequested = false;
                    }
                }
            }
        };
        sensorListener.enable();
    }

    /** Whether the sensor may turn the screen. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /** Landscape from portrait, portrait from landscape. */
    public void toggleOrientation() {
        // Set before switching, so sensor readings from the opposite band do not undo the switch.
        userRequested = true;
        if (landscape) {
            backToPortrait();
        } else {
            setLandscape();
        }
    }

    public void backToPortrait() {
        landscape = false;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setLandscape() {
        landscape = true;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Stops following the sensor. */
    public void release() {
        sensorListener.disable();
    }
}
