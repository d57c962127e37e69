package com.aldatro.bus.base.event;

/**
 * Posted on the EventBus when the user logs in (logined true) or out (logined false).
 */
public class LoginEvent {

    private boolean logined;

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }
}
