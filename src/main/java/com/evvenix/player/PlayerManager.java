package com.evvenix.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.evvenix.player.listener.MediaPlayerListener;
import com.evvenix.player.video.WQBaseVideoPlayer;
import com.evvenix.utils.Logger;

import java.util.Map;

/**
 * The one android.media.MediaPlayer of the app and the player view it plays for: a new source
 * replaces the old one, and the view that had it is told (onVideoEnd).
 */
public class PlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "PlayerManager";
    private static PlayerManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaPlayerListener player;
    private MediaPlayerListener lastPlayer;
    private Surface surface;
    private String dataSource;
    private boolean prepared;
    /** The list position of the item whose video plays (-1: none) and what kind of play it is. */
    private int playPosition = -1;
    private String playTag = "";

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The view the media player plays for. */
    public MediaPlayerListener getPlayer() {
        return player;
    }

    /** The inline view a full-screen view took over from, while full screen lasts. */
    public MediaPlayerListener getLastPlayer() {
        return lastPlayer;
    }

    public void setLastPlayer(MediaPlayerListener lastPlayer) {
        this.lastPlayer = lastPlayer;
    }

    /** Hands the playing media over to another view (full screen and back) without stopping it. */
    public void switchPlayer(MediaPlayerListener newPlayer) {
        this.player = newPlayer;
    }

    /** The view the media plays for, when it is a player view. */
    public WQBaseVideoPlayer getCurrentPlayer() {
        return player instanceof WQBaseVideoPlayer ? (WQBaseVideoPlayer) player : null;
    }

    /** The full-screen view playing, while full screen lasts. */
    public WQBaseVideoPlayer getFullscreenPlayer() {
        return lastPlayer != null ? getCurrentPlayer() : null;
    }

    /** Records which list item (position) plays and how (tag, such as "tag_play_video"). */
    public void setPlayPosition(int position, String tag) {
        playPosition = position;
        playTag = tag == null ? "" : tag;
    }

    /** Records how the media plays (such as "tag_play_gif_mp4"), leaving the list position. */
    public void setPlayTag(String tag) {
        playTag = tag == null ? "" : tag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public int getPlayingPosition() {
        return playPosition;
    }

    public int getCurrentIndex() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    /** Pauses the playing view as the page going to the background would. */
    public void pauseVideo() {
        WQBaseVideoPlayer current = getCurrentPlayer();
        if (current != null) {
            current.onVideoPause();
        }
    }

    /** Plays on a view paused by pauseVideo. */
    public void resumeVideo() {
        WQBaseVideoPlayer current = getCurrentPlayer();
        if (current != null) {
            current.onVideoResume();
        }
    }

    public String getDataSource() {
        return dataSource;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** A file on the device rather than a stream. */
    public boolean isLocalSource() {
        return dataSource != null && (dataSource.startsWith("file") || dataSource.startsWith("/"));
    }

    /** The loading tip (network speed) is for streams only. */
    public boolean isLoadingTipShown() {
        return !isLocalSource();
    }

    /**
     * Plays url (with request headers) for the view: the source playing so far is released and
     * its view told; the new one is prepared asynchronously and reported through the view.
     */
    public void prepare(Context context, String url, Map<String, String> headers, boolean looping, MediaPlayerListener newPlayer) {
        release();
        player = newPlayer;
        dataSource = url;
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(looping);
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("no url");
            }
            Uri uri = url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url);
            mediaPlayer.setDataSource(context, uri, headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "cannot play " + url + ": " + e);
            final MediaPlayerListener failed = player;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (failed != null && failed == player) {
                        failed.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    /** The surface the video is drawn on (null: none). */
    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                Logger.error(TAG, "setSurface: " + e);
            }
        }
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Stops and frees the media player; the view it played for is told. */
    public void release() {
        MediaPlayerListener old = player;
        player = null;
        lastPlayer = null;
        playPosition = -1;
        playTag = "";
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            try {
                mp.release();
            } catch (Exception e) {
                Logger.error(TAG, "release: " + e);
            }
        }
        if (old != null) {
            old.onVideoEnd();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (player != null) {
            player.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && player != null) {
            player.onAutoCompletion();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer && player != null) {
            player.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp == mediaPlayer && player != null) {
            player.onSeekComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && player != null) {
            player.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer && player != null) {
            player.onInfo(what, extra);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp == mediaPlayer && player != null) {
            player.onVideoSizeChanged(width, height);
        }
    }
}
