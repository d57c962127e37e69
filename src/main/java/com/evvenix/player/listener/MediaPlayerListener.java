package com.evvenix.player.listener;

/** What the shared media player reports to the player view that owns it. */
public interface MediaPlayerListener {
    void onPrepared();

    void onAutoCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    /** Another player took the media player over, or it was released. */
    void onVideoEnd();
}
