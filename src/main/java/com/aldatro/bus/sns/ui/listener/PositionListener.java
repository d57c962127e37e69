package com.aldatro.bus.sns.ui.listener;

/**
 * Reports a selected position index.
 */
public interface PositionListener {
    void onPositionSelected(int position);
}
