/*
 * Process-wide gate with three channels, each open by default. blockChannel closes one and posts a
 * delayed message that reopens it after 5 seconds; unblockChannel reopens it at once. Callers
 * check the isXReady methods before acting.
 */
package com.aldatro.bus.sns.dynamic;

import android.os.Handler;
import android.os.Message;

import com.evvenix.support.lib.ucm.UcmManager;

/**
 * 按通道关闭开关，延时后自动恢复
 */

public class ThrottleGate {

    public static final int CHANNEL_PRIMARY = 0;
    public static final int CHANNEL_SECONDARY = 1;
    public static final int CHANNEL_TERTIARY = 2;

    /**
     * Created on the first getInstance call; the Handler field is built at the same moment, so
     * that first call must come from a thread with a Looper, usually the main thread.
     */
    private static ThrottleGate instance = null;
    private boolean primaryReady = true;
    private boolean secondaryReady = true;
    private boolean tertiaryReady = true;

    private ThrottleGate() {
    }

    public static synchronized ThrottleGate getInstance() {
        if (instance == null) {
            instance = new ThrottleGate();
        }

        return instance;
    }

    public boolean isPrimaryReady() {
        return this.primaryReady;
    }

    public boolean isSecondaryReady() {
        return this.secondaryReady;
    }

    public boolean isTertiaryReady() {
        return this.tertiaryReady;
    }

    public void blockChannel(int channel) {
        switch (channel) {
            case ThrottleGate.CHANNEL_PRIMARY:
                this.primaryReady = false;
                break;

            case ThrottleGate.CHANNEL_SECONDARY:
                this.secondaryReady = false;
                break;

            case ThrottleGate.CHANNEL_TERTIARY:
                this.tertiaryReady = false;
                break;

            default:
                // Unknown channel numbers change nothing and post no message.
                return;
        }

        // The message's what is the channel number; blocking the same channel at 0 s and again at
        // 3 s still reopens it at 5 s, because the first pending message fires then.
        this.resetHandler.sendEmptyMessageDelayed(channel, this.getDelaySeconds(channel) * 1000);
    }

    /**
     * Reopens immediately; a pending reset message still arrives later and sets the flag to true
     * again.
     */
    public void unblockChannel(int channel) {
        switch (channel) {
            case ThrottleGate.CHANNEL_PRIMARY:
                this.primaryReady = true;
                break;

            case ThrottleGate.CHANNEL_SECONDARY:
                this.secondaryReady = true;
                break;

            case ThrottleGate.CHANNEL_TERTIARY:
                this.tertiaryReady = true;
                break;
        }
    }

    private int getDelaySeconds(int channel) {
        // Every channel uses the same 5-second delay; the argument is not read.
        return 5;
    }

    /**
     * Runs on the Looper it was created on, so the ready flags are reset on that thread.
     */
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ThrottleGate.CHANNEL_PRIMARY:
                    primaryReady = true;
                    break;

                case ThrottleGate.CHANNEL_SECONDARY:
                    secondaryReady = true;
                    break;

                case ThrottleGate.CHANNEL_TERTIARY:
                    tertiaryReady = true;
                    break;
            }
        }
    };

    /**
     * 读取配置
     *
     * @param configCode
     * @return
     */
    private int readIntConfig(String configCode) {
        int code = 0;
        String value = UcmManager.getInstance().getConfig(configCode);
        try {
            code = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }
        return code;
    }
}
