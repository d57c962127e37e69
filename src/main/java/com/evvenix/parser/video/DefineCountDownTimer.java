package com.evvenix.parser.video;

import android.os.CountDownTimer;

/** A countdown of a parse request: ticks every countDownInterval ms until millisInFuture has passed. */
public abstract class DefineCountDownTimer extends CountDownTimer {

    public DefineCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
