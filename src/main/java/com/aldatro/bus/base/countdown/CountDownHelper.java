/*
 * Wraps Android's CountDownTimer so that ticks and completion are forwarded to one TickListener.
 * getInstance keeps a static timer whose duration and interval are fixed by the first call, while
 * the public constructor still allows separate timers.
 */
package com.aldatro.bus.base.countdown;

import android.os.CountDownTimer;

public class CountDownHelper extends CountDownTimer {

    /**
     * Never reset once set, so every later getInstance call returns this same timer.
     */
    private static CountDownHelper instance;
    private TickListener tickListener;

    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    // Only the first call creates the timer; later arguments are ignored
    public static CountDownHelper getInstance(int millisInFuture, int countDownInterval) {
        if (instance == null) {
            instance = new CountDownHelper(millisInFuture, countDownInterval);
        }
        return instance;
    }

    @Override
    public void onFinish() {
        if (tickListener != null) {
            tickListener.onTimerFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks that arrive before a listener is set are dropped, not queued.
        if (tickListener != null) {
            tickListener.onTimerTick(millisUntilFinished);
        }
    }

    public void setTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    public interface TickListener {
        void onTimerFinish();
        void onTimerTick(long millisUntilFinished);
    }
}
