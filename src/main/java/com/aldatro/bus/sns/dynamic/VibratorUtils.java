/*
 * Thin wrappers that look up the system Vibrator on each call and start either one timed vibration
 * or a pattern.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtils {

    /**
     * 震动
     *
     * @param milliseconds 震多久（等待并震动）
     */
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 按节奏震动
     *
     * @param isRepeat 为true时从下标1开始重复
     */
    public static void vibrate(Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // The pattern alternates wait and on durations in ms. Index 1 repeats from the first on
        // time until cancelled, and -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);

    }
}
