package com.igexin.sdk.message;

import java.io.Serializable;

/**
 * Stand-in for the Getui push SDK's command result (alias bind and the like), which can't be had
 * here: the action it answers and its result code.
 */
public class GTCmdMessage implements Serializable {

    private final int action;
    private final String code;

    public GTCmdMessage(int action, String code) {
        this.action = action;
        this.code = code;
    }

    @Override
    public String toString() {
        return "GTCmdMessage{action=" + action + ", code=" + code + "}";
    }
}
