package com.aldatro.bus.sns.event;

/**
 * Posted after the signed-in user's profile was edited; changed says whether anything was saved.
 */
public class UserInfoEvent {

    private boolean changed;

    public UserInfoEvent() {
    }

    public UserInfoEvent(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
