/*
 * Downloads GIF or MP4 media for a feed entry into the cache directory on a background AsyncTask,
 * then plays the cached file either in a GifVideoPlayer attached to a container or in an ImageView
 * through Glide. Download results, player callbacks and timers all post messages to one Handler,
 * which runs startGifVideo/startGifImage or moves a carousel forward. playGifs chooses the entry's
 * GIF items into gifImages and flags one with start_play, and the DynamicMediaView is asked to
 * redraw it together with this helper. In carousel mode (isMultiple) the handler advances
 * currentIndex when a video completes, when a GIF's summed frame delays have passed, or when a
 * 5-second stall timeout fires. currentVideoUrl and currentImageUrl let late results for older
 * URLs be dropped, and stopPlayback resets the shared state.
 */
package com.aldatro.bus.sns.dynamic;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.AppConstants;
import com.evvenix.player.BusVideoPlayer;
import com.evvenix.player.VideoPlayerManager;
import com.evvenix.player.config.VideoDisplayType;
import com.evvenix.player.listener.PlayerListener;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.TextUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.ui.listener.NoOpPlayerLogListener;
import com.aldatro.bus.sns.ui.view.DynamicMediaView;
import com.aldatro.bus.sns.ui.view.GifVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * GIF/单图视频播放辅助类 处理动态中多条 GIF 视频的轮播播放逻辑、单图视频播放以及 GIF 图片播放
 */
public class GifVideoHelper {

    /**
     * Receives the player view only in onPrepared; releaseVideo empties it before it is replaced.
     */
    private ViewGroup container;
    private DynamicMediaView mediaView;
    private ImageView imageView;
    private GifVideoPlayer videoView;
    private Handler handler;
    /**
     * The entry's GIF items in their original order; currentIndex indexes this list, not the
     * entry's full image list.
     */
    private List<DynamicListBean.DataBean.ImgUrlsBean> gifImages;
    /**
     * Set from the entry's total image count, not its GIF count, so three images with one GIF
     * still count as carousel mode; timeouts and auto-advance happen only when it is true.
     */
    private boolean isMultiple;
    /**
     * -1 when no carousel is active; after the last GIF the handler keeps it at size - 1.
     */
    private int currentIndex = -1;
    /**
     * Adapter position of the entry being played, or -1; playGifs, stopPlayback and isOutOfRange
     * compare against it.
     */
    private int playingPosition = -1;
    /**
     * URL from the latest playVideo call; startGifVideo and onPrepared ignore results whose URL or
     * path does not match it.
     */
    private String currentVideoUrl;
    /**
     * URL from the latest playGifImage call; startGifImage ignores downloads for any other URL.
     */
    private String currentImageUrl;
    private Context context;
    private PlayerListener playerListener;
    private GifCompleteListener completeListener;
    private PlayStateListener playStateListener;
    /**
     * Message codes: 1001 and 1002 come from finished downloads, 1003 from video completion, 1004
     * from a GIF's computed play time, 1005 from an image download and 1006 from the stall
     * timeout.
     */
    private final int MSG_VIDEO_READY = 1001;
    private final int MSG_START_GIF_VIDEO = 1002;
    private final int MSG_GIF_PLAYED = 1003;
    private final int MSG_PLAY_NEXT_GIF = 1004;
    private final int MSG_START_GIF_IMAGE = 1005;
    private final int MSG_GIF_TIMEOUT = 1006;
    /**
     * Joined to the file key by plain string concatenation; the result is the path given to the
     * player and Glide and compared in onPrepared.
     */
    private final String cacheDir = AppConstants.cachePath;
    /**
     * Stall timeout in milliseconds, armed only in carousel mode.
     */
    private final int IDLE_DELAY_MS = 5000;

    /**
     * Called from the player's onRenderingStart callback, that is when a video begins rendering.
     */
    public interface GifCompleteListener {
        void onGifFinished();
    }

    /**
     * onPlayStart fires when prepareVideo starts a download, onPlayStop when it gets an empty URL,
     * and onPlayNext when that download succeeds.
     */
    public interface PlayStateListener {
        void onPlayStart();
        void onPlayStop();
        void onPlayNext();
    }

    /**
     * The listener must exist before setPlayerListener is called, and the handler is created last;
     * every callback null-checks handler, so an early callback is dropped rather than failing.
     */
    public GifVideoHelper(Context context) {
        this.context = context;
        initPlayerListener();
        gifImages = new ArrayList<>();
        videoView = new GifVideoPlayer(context);
        videoView.setPlayerListener(playerListener);
        initHandler();
    }

    public void setCompleteListener(GifCompleteListener listener) {
        this.completeListener = listener;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    /**
     * 播放单图视频
     * @param container 视频容器
     * @param url 视频地址
     * @param mode 播放模式
     */
    public void playVideo(ViewGroup container, String url, int mode) {
        if (container == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Releases the previous gif player and empties the old container before this.container is
        // replaced, so the old view is not left behind.
        releaseVideo();
        currentVideoUrl = url;
        this.container = container;
        if (isMultiple) {
            // 多图轮播时使用固定模式
            VideoDisplayType.setShowType(3);
        } else {
            VideoDisplayType.setShowType(mode);
        }
        // The download runs off the calling thread; on success the handler gets
        // MSG_START_GIF_VIDEO with the URL and calls startGifVideo.
        DownloadTask task = new DownloadTask();
        task.setMessageWhat(MSG_START_GIF_VIDEO);
        task.execute(url);
        // Arms the stall timeout in carousel mode only, and only if none is pending.
        scheduleTimeout();
    }

    /**
     * 开始播放 GIF 视频
     * @param url 视频地址
     */
    private void startGifVideo(String url) {
        if (container == null || TextUtils.isEmpty(url)) {
            Log.v("GifVideoHelper", "startGifV container or url is null");
            return;
        }
        // A later playVideo call has changed currentVideoUrl, so this download result is stale and
        // is dropped.
        if (!url.equals(currentVideoUrl)) {
            Log.v("GifVideoHelper", "startGifV url is diff");
            return;
        }
        // Same path DownloadTask writes to: the cache directory plus AssetCopier.urlToFileName(url).
        String playPath = cacheDir + getFileKey(url);
        // A single video loops. In a carousel it plays once, so onAutoComplete can post MSG_GIF_PLAYED
        // and move to the next item.
        videoView.setLoop(!isMultiple);
        // The view is added to the container only when onPrepared reports this same path.
        videoView.playUri(playPath);
        // Leaves a timeout that is already pending as it is.
        scheduleTimeout();
    }

    /**
     * 准备播放单图视频
     * @param url 视频地址
     */
    public void prepareVideo(String url) {
        // An empty URL reports a stop and downloads nothing.
        if (TextUtils.isEmpty(url)) {
            if (playStateListener != null) {
                playStateListener.onPlayStop();
            }
            return;
        }
        if (playStateListener != null) {
            playStateListener.onPlayStart();
        }
        // Only downloads the file; success posts MSG_VIDEO_READY, which does nothing but call
        // onPlayNext, so playback itself must be started elsewhere.
        DownloadTask task = new DownloadTask();
        task.setMessageWhat(MSG_VIDEO_READY);
        task.execute(url);
    }

    /**
     * 播放下一条视频
     */
    public void playNext() {
        // Looks at the item after currentIndex without changing currentIndex, preferring mp4_url
        // over source_url; with 3 items and currentIndex 1 it prepares item 2, and with
        // currentIndex 2 it does nothing.
        if (gifImages == null || gifImages.size() == 0) {
            return;
        }
        if (currentIndex >= 0 && currentIndex < gifImages.size()) {
            int next = currentIndex + 1;
            if (next < gifImages.size()) {
                DynamicListBean.DataBean.ImgUrlsBean bean = gifImages.get(next);
                String mp4Url = bean.getMp4_url();
                if (!TextUtils.isEmpty(mp4Url)) {
                    prepareVideo(mp4Url);
                } else {
                    String sourceUrl = bean.getSource_url();
                    if (!TextUtils.isEmpty(sourceUrl)) {
                        prepareVideo(sourceUrl);
                    }
                }
            }
        }
    }

    /**
     * 播放 GIF 图片
     * @param imageView 图片控件
     * @param url GIF 图片地址
     */
    public void playGifImage(ImageView imageView, String url) {
        // Unlike playVideo, does not release a running gif video first.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Recorded before the download starts, so a result for an earlier URL fails the check in
        // startGifImage.
        currentImageUrl = url;
        this.imageView = imageView;
        DownloadTask task = new DownloadTask();
        task.setMessageWhat(MSG_START_GIF_IMAGE);
        task.execute(url);
        scheduleTimeout();
    }

    /**
     * 开始播放 GIF 图片
     * @param url GIF 图片地址
     */
    private void startGifImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            Log.v("GifVideoHelper", "startGifI url is null");
            return;
        }
        if (!url.equals(currentImageUrl)) {
            Log.v("GifVideoHelper", "startGifI url is diff");
            return;
        }
        // The same cache path that DownloadTask writes to.
        String filePath = cacheDir + getFileKey(url);
        try {
            // Loads the local file; in carousel mode the two-argument target caps the GIF at one
            // loop, otherwise it loops without end. Both listener methods return false, so Glide
            // still applies its own success and failure handling.
            Glide.with(context).load(filePath).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(
                    new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            try {
                                // A drawable that is not a GifDrawable throws here; the catch
                                // below swallows it and no advance is scheduled.
                                GifDrawable gifDrawable = (GifDrawable) resource;
                                GifDecoder gifDecode = gifDrawable.getDecoder();
                                // Total play time is one second plus every frame delay; for
                                // example 20 frames at 100 ms gives 3000 ms before
                                // MSG_PLAY_NEXT_GIF fires.
                                int duration = 1000;
                                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                    duration += gifDecode.getDelay(i);
                                }
                                // The message carries the URL so the handler can drop it if the
                                // list no longer has that item. A pending timeout is removed
                                // because an advance is now scheduled.
                                if (handler != null && isMultiple) {
                                    Message msg = new Message();
                                    msg.what = MSG_PLAY_NEXT_GIF;
                                    msg.obj = url;
                                    handler.sendMessageDelayed(msg, duration);
                                    if (handler.hasMessages(MSG_GIF_TIMEOUT)) {
                                        handler.removeMessages(MSG_GIF_TIMEOUT);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }).into(isMultiple ? new GlideDrawableImageViewTarget(imageView, 1) : new GlideDrawableImageViewTarget(imageView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Arms the timeout only when no advance is queued yet; if the resource arrives later,
        // onResourceReady removes that timeout.
        if (handler != null && !handler.hasMessages(MSG_PLAY_NEXT_GIF)) {
            scheduleTimeout();
        }
    }

    /**
     * Starts watching the source just set (playGifImage / playVideo): in carousel mode a source
     * that never finishes loading or playing moves on after the stall timeout.
     */
    public void start() {
        scheduleTimeout();
    }

    /**
     * 安排超时处理任务
     */
    private void scheduleTimeout() {
        // Allows one pending timeout at a time, and a repeat call does not extend it: armed at 0 s
        // and called again at 3 s, it still fires at 5 s.
        if (handler == null || handler.hasMessages(MSG_GIF_TIMEOUT)) {
            return;
        }
        if (isMultiple) {
            handler.sendEmptyMessageDelayed(MSG_GIF_TIMEOUT, IDLE_DELAY_MS);
        }
    }

    /**
     * 获取文件缓存的 key
     */
    private String getFileKey(String url) {
        // Returns null for an empty URL; otherwise the same name DownloadTask uses for the final
        // cached file.
        return TextUtils.isEmpty(url) ? null : AssetCopier.urlToFileName(url);
    }

    /**
     * 获取视频缓存文件
     */
    private File getVideoFile(String url) {
        // Final download target; a file here with non-zero length counts as already downloaded.
        String fileName = getFileKey(url);
        return new File(AppConstants.cachePath, fileName);
    }

    /**
     * 获取临时缓存文件
     */
    private File getTempFile(String url) {
        // The download goes to this file first and is copied to getVideoFile only after a
        // successful download.
        String tempName = TextUtil.md5(url);
        return new File(AppConstants.cachePath, tempName);
    }

    /**
     * 检查是否存在对应的源 URL
     */
    private boolean hasSourceUrl(String sourceUrl) {
        // Lets the handler check that a delayed message's URL still belongs to the current
        // carousel before advancing.
        if (gifImages == null || gifImages.size() == 0 || TextUtils.isEmpty(sourceUrl)) {
            return false;
        }
        for (DynamicListBean.DataBean.ImgUrlsBean bean : gifImages) {
            if (sourceUrl.equals(bean.getSource_url())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放视频资源
     */
    private void releaseVideo() {
        // Releases players only while the shared manager's tag is "tag_play_gif_mp4", so a feed
        // video playing under another tag is not stopped.
        if (videoView != null && "tag_play_gif_mp4".equals(VideoPlayerManager.getInstance().getPlayTag())) {
            BusVideoPlayer.releaseAllVideos();
        }
        // Removing the container's views detaches videoView from it.
        if (container != null) {
            container.removeAllViews();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Does nothing unless a carousel is active with a valid currentIndex and a media view.
        if (playingPosition < 0 || gifImages == null || gifImages.size() == 0 ||
                currentIndex < 0 || currentIndex >= gifImages.size() || mediaView == null) {
            return;
        }
        if (handler != null) {
            // Drops every queued message: timeouts, pending advances and download results not yet
            // handled.
            handler.removeCallbacksAndMessages(null);
        }
        releaseVideo();
        // Only the current item had start_play set, so only it is cleared and redrawn.
        DynamicListBean.DataBean.ImgUrlsBean bean = gifImages.get(currentIndex);
        bean.setStart_play(false);
        mediaView.updateImageItem(bean.getItem_position(), bean, this);
        // Reset to the idle values, so a later playGifs call starts from a clean state.
        gifImages.clear();
        currentIndex = -1;
        isMultiple = false;
        playingPosition = -1;
    }

    /**
     * 当前网络下是否不自动播放
     */
    private boolean isAutoPlayBlocked() {
        // Auto-play is allowed only when NetworkUtils.getNetworkType returns 4; any other value
        // blocks it.
        int networkType = NetworkUtils.getNetworkType(context);
        return networkType != 4;
    }

    /**
     * False when nothing is playing; for example playingPosition 7 with visible range 2 to 5 gives
     * true.
     */
    public boolean isOutOfRange(int first, int last) {
        return playingPosition >= 0 && (playingPosition < first || playingPosition > last);
    }

    /**
     * 检查是否有 GIF 图片
     */
    public boolean hasGifImage(DynamicListBean.DataBean data) {
        // True as soon as any item reports isGif.
        if (data == null || data.getImg_urls() == null || data.getImg_urls().size() <= 0) {
            return false;
        }
        for (DynamicListBean.DataBean.ImgUrlsBean bean : data.getImg_urls()) {
            if (bean.isGif()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 播放 GIF 视频列表
     * @param mediaView 媒体控件
     * @param position 位置
     * @param index 索引
     * @param data 数据
     */
    public void playGifs(DynamicMediaView mediaView, int position, int index, DynamicListBean.DataBean data) {
        // Each call with a new position stops the previous carousel first; a repeat call for the
        // same position is a no-op.
        if (isAutoPlayBlocked()) {
            return;
        }
        if (playingPosition >= 0) {
            if (playingPosition == position) {
                return;
            }
            stopPlayback();
        }
        // data is dereferenced here without a null check.
        List<DynamicListBean.DataBean.ImgUrlsBean> imgUrls = data.getImg_urls();
        if (imgUrls == null || imgUrls.size() == 0) {
            return;
        }
        int size = imgUrls.size();
        List<DynamicListBean.DataBean.ImgUrlsBean> gifList = new ArrayList<>();
        // Resets start_play on every GIF and stores its index in the full list as item_position,
        // which is later used to redraw it.
        for (int i = 0; i < size; i++) {
            DynamicListBean.DataBean.ImgUrlsBean imgUrl = imgUrls.get(i);
            if (imgUrl == null) {
                continue;
            }
            if (imgUrl.isGif()) {
                imgUrl.setStart_play(false);
                imgUrl.setItem_position(i);
                gifList.add(imgUrl);
            }
            // When the requested index is not a GIF, index is bumped so the next item is checked;
            // the first GIF at or after it becomes current. With items [img, gif, img, gif], index
            // 0 gives currentIndex 0 and index 2 gives currentIndex 1. If no such GIF exists,
            // currentIndex is not assigned in this loop.
            if (i == index) {
                if (imgUrl.isGif()) {
                    currentIndex = gifList.size() - 1;
                } else {
                    index++;
                }
            }
        }
        // Ends the call when there are no GIFs or no starting item, leaving playingPosition
        // unchanged.
        if (gifList.size() == 0 || currentIndex < 0) {
            return;
        }
        gifImages.clear();
        gifImages.addAll(gifList);
        isMultiple = size > 1;
        playingPosition = position;
        // Playback is not started here; the item is only flagged and handed to
        // mediaView.updateImageItem along with this helper.
        DynamicListBean.DataBean.ImgUrlsBean playingBean = gifImages.get(currentIndex);
        playingBean.setStart_play(true);
        this.mediaView = mediaView;
        if (this.mediaView != null) {
            this.mediaView.updateImageItem(playingBean.getItem_position(), playingBean, this);
        }
    }

    private void initHandler() {
        // The no-argument Handler is bound to the looper of the thread that builds the helper, so
        // every state change in handleMessage runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Completion, a GIF's timed end and the stall timeout all share the same
                    // advance logic.
                    case MSG_GIF_PLAYED:
                    case MSG_PLAY_NEXT_GIF:
                    case MSG_GIF_TIMEOUT:
                        // Ignored when no carousel is active or the entry has only one image.
                        if (gifImages == null || gifImages.size() == 0 ||
                                currentIndex < 0 || currentIndex >= gifImages.size() ||
                                mediaView == null || !isMultiple) {
                            return;
                        }
                        // Only MSG_PLAY_NEXT_GIF carries a URL; the completion and timeout
                        // messages have no obj and always advance.
                        if (msg.obj != null) {
                            String sourceUrl = (String) msg.obj;
                            if (!hasSourceUrl(sourceUrl)) {
                                return;
                            }
                        }
                        // Clears the flag on the current item and redraws it, then flags and
                        // redraws the next one.
                        DynamicListBean.DataBean.ImgUrlsBean prevBean = gifImages.get(currentIndex);
                        prevBean.setStart_play(false);
                        mediaView.updateImageItem(prevBean.getItem_position(), prevBean, GifVideoHelper.this);
                        currentIndex++;
                        if (currentIndex < gifImages.size()) {
                            DynamicListBean.DataBean.ImgUrlsBean nextBean = gifImages.get(currentIndex);
                            nextBean.setStart_play(true);
                            mediaView.updateImageItem(nextBean.getItem_position(), nextBean, GifVideoHelper.this);
                        } else {
                            // At the end of the list the index steps back to the last item, which
                            // stays unflagged; with 3 GIFs, currentIndex 2 goes to 3 and back to
                            // 2, and the carousel stops.
                            currentIndex--;
                        }
                        break;

                    // Download finished for playVideo; startGifVideo drops it if the URL is stale.
                    case MSG_START_GIF_VIDEO:
                        String url = (String) msg.obj;
                        startGifVideo(url);
                        break;

                    case MSG_VIDEO_READY:
                        if (playStateListener != null) {
                            playStateListener.onPlayNext();
                        }
                        break;

                    // Download finished for playGifImage; startGifImage checks it against
                    // currentImageUrl.
                    case MSG_START_GIF_IMAGE:
                        String imgUrl = (String) msg.obj;
                        startGifImage(imgUrl);
                        break;
                }
            }
        };
    }

    private void initPlayerListener() {
        playerListener = new NoOpPlayerLogListener() {

            @Override
            public void onAutoComplete(String uri, Object... objects) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_GIF_PLAYED);
                }
            }

            @Override
            public void onRenderingStart() {
                super.onRenderingStart();
                if (completeListener != null) {
                    completeListener.onGifFinished();
                }
            }

            @Override
            public void onPlayError(String uri, Object... objects) {
            }

            @Override
            public void onPrepared(String uri, Object... objects) {
                super.onPrepared(uri, objects);
                if (container == null || videoView == null) {
                    Log.v("GifVideoHelper", "prepared container or videoView is null");
                    return;
                }
                if (TextUtils.isEmpty(uri)) {
                    Log.v("GifVideoHelper", "prepared url is null");
                    return;
                }
                String key = cacheDir + getFileKey(currentVideoUrl);
                if (!uri.equals(key)) {
                    Log.v("GifVideoHelper", "prepared url is diff");
                    return;
                }
                container.addView(videoView);
                if (handler != null && handler.hasMessages(MSG_GIF_TIMEOUT)) {
                    handler.removeMessages(MSG_GIF_TIMEOUT);
                }
            }
        };
    }

    /**
     * 下载任务类
     */
    private class DownloadTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Set in the background download and read in onPostExecute to build the result message.
         */
        private String url;
        /**
         * Must be set before execute; it becomes the what of the message posted on success.
         */
        private int messageWhat;

        public DownloadTask() {
        }

        public void setMessageWhat(int what) {
            this.messageWhat = what;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadFile(params);
        }

        /**
         * A non-empty final file skips the network; otherwise any leftover temp file is removed,
         * the URL is downloaded, and the temp file is copied and then deleted.
         */
        protected Boolean downloadFile(String... params) {
            url = params[0];
            File videoFile = getVideoFile(url);
            if (videoFile.exists() && videoFile.length() > 0) {
                return true;
            }
            File tempFile = getTempFile(url);
            // An existing temp file is left over from an interrupted download and is removed first.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            // On failure false is returned and handleResult posts nothing, so the step waiting for
            // this download never runs.
            boolean success = NetworkUtils.downloadFile(url, tempFile);
            if (success) {
                AssetCopier.copyFile(tempFile, getVideoFile(url), false);
            }
            tempFile.delete();
            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        /**
         * Runs from onPostExecute and posts the task's message code with the URL, so the receiver
         * can compare it with the current URL.
         */
        protected void handleResult(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = messageWhat;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            handleProgress(values);
        }

        protected void handleProgress(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Boolean result) {
            handleCancel(result);
        }

        protected void handleCancel(Boolean result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
