package com.aldatro.bus.sns.event;

/**
 * Event that signals whether the radio selection changed.
 */
public class ChangeRadioEvent {

    private boolean changeRadio;

    public boolean isChangeRadio() {
        return changeRadio;
    }

    public void setChangeRadio(boolean changeRadio) {
        this.changeRadio = changeRadio;
    }
}
