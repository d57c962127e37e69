package com.aldatro.bus.sns.ui.listener;

/**
 * Told of each connectivity change, with the network type (GameApplication.addNetworkListener).
 */
public interface PositionListener {
    void onNetworkChanged(int networkType);
}
