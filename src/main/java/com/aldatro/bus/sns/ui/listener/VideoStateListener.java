package com.aldatro.bus.sns.ui.listener;

/**
 * Lifecycle callbacks for a single video's playback.
 */
public interface VideoStateListener {
    void onStart();
    void onProgressUpdate(int currentPosition, int duration);

    void onPause();
    void onResume();

    void onStop();
}
