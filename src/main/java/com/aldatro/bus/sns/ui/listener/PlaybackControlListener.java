/*
 * Declares the callbacks for playback events: reset, seek, size changes, buffering progress,
 * full-screen changes, view attach and layout, prepare, progress, completion, errors and state
 * changes.
 */
package com.aldatro.bus.sns.ui.listener;

import android.view.View;

public interface PlaybackControlListener  {
    void onReset();

    void onSeekTo(int time);
    void onSizeChanged(int w, int h);

    void onBufferUpdate(int currentPosition, int bufferPercent, boolean exactly);

    void onFullScreenChange(int currentPosition, boolean fullScreen);

    void onViewAttached(View target, int position);

    void onViewLayout(View v, int left, int top);

    void onPrepared(int position);
    void onProgress(int position);

    void onCompletion(int position);
    void onError(int position);

    void onStateChanged(int state);
}
