package com.aldatro.bus.sns.event;

/**
 * Event that carries whether the attention state is now on.
 */
public class AttentionEvent {

    private boolean attentioned;

    public boolean isAttentioned() {
        return attentioned;
    }

    public void setAttentioned(boolean attentioned) {
        this.attentioned = attentioned;
    }
}
