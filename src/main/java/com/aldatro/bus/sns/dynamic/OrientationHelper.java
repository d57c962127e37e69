/*
 * Tracks the device's physical orientation from sensor degrees and reports each change of bucket
 * through OrientationCallback. toggleOrientation locks the activity to the opposite mode and
 * switches from the main listener to settleListener. The settle listener hands control back only
 * once the device itself reaches the locked orientation. start enables just the main listener;
 * stop disables both.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * 屏幕方向帮助类
 */
public class OrientationHelper {

    private Activity                activity;
    private OrientationCallback     callback;
    private OrientationEventListener orientationListener;
    private OrientationEventListener settleListener;    //锁定后等待设备转到锁定的方向
    /**
     * Last known orientation as an ActivityInfo constant; it starts at 0, which is
     * SCREEN_ORIENTATION_LANDSCAPE, so isPortrait is false until the first reading.
     */
    private int                     orientation;
    /**
     * Latest orientation seen by settleListener while a toggle waits for the device to follow.
     */
    private int                     pendingOrientation;


    public OrientationHelper(Activity activity, OrientationCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // Always null in a new instance, so the constructor always creates both listeners.
        if (orientationListener == null) {
            createListeners();
        }
    }

    /**
     * 开始监听
     */
    public void start() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }


    /**
     * 停止
     */
    public void stop() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (settleListener != null) {
            settleListener.disable();
        }
    }


    private void createListeners() {
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                // ORIENTATION_UNKNOWN arrives when the device lies flat; ignoring it keeps the
                // last orientation.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }

                final int orientation = mapDegreesToOrientation(degrees);

                // The callback fires only when the mapped bucket changes, not for every degree
                // reading.
                if (orientation != OrientationHelper.this.orientation) {
                    // 方向改变了，更新方向
                    OrientationHelper.this.orientation = orientation;
                    if (callback != null) {
                        callback.onOrientationChanged2(OrientationHelper.this.orientation);
                    }
                }
            }
        };
        settleListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }

                final int orientation = mapDegreesToOrientation(degrees);

                if (orientation != pendingOrientation) {
                    // 预备的方向
                    pendingOrientation = orientation;

                    // Once the physical orientation matches the locked target, normal tracking
                    // resumes and further changes reach the callback again.
                    if (pendingOrientation == OrientationHelper.this.orientation) {
                        settleListener.disable();
                        orientationListener.enable();
                    }
                }
            }
        };
    }


    /**
     * 返回true说明是竖屏
     */
    public boolean isPortrait() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * 切换横竖屏并锁定，设备转到该方向后恢复监听
     */
    public void toggleOrientation() {
        // The main listener is paused so readings that still show the old posture do not overwrite
        // the target chosen here.
        orientationListener.disable();
        settleListener.enable();
        // Landscape of either kind toggles to portrait, portrait of either kind to reverse
        // landscape; before any reading orientation is 0 (landscape), so the first toggle requests
        // portrait.
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }

        // Locks the activity to the target; nothing here releases the lock.
        activity.setRequestedOrientation(orientation);
    }


    /**
     * Buckets the listener's degrees: 0 to 45 and above 315 give portrait, 46 to 135 reverse
     * landscape, 136 to 225 reverse portrait, 226 to 315 landscape; for example 100 gives reverse
     * landscape and 330 gives portrait.
     */
    private int mapDegreesToOrientation(int degrees) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (degrees < 0 || degrees > 45) {
            if (degrees <= 315) {
                if (degrees > 45 && degrees <= 135) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees > 135 && degrees <= 225) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else if (degrees > 225 && degrees <= 315) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            }
        }
        return orientation;
    }


    public interface OrientationCallback {

        /**
         * 屏幕方向改变
         *
         * @param newOrientation
         */
        public void onOrientationChanged2(int newOrientation);
    }

}
