/*
 * Drives GIF playback for one feed item at a time. When a post with GIF images becomes visible on
 * Wi-Fi, each GIF is downloaded in an AsyncTask and its local path is cached. A ready message then
 * goes to the handler, which tells the item's registered PlayCallback the current GIF states.
 * Per-GIF state lives in GifPropertyBean status codes keyed by image index inside gifMap, which is
 * keyed by list position. Posts with several images play their GIFs one after another, each for
 * its decoded duration plus a second. Another item becoming visible, or a switch to any network
 * type other than 4, releases everything.
 */
package com.aldatro.bus.sns.dynamic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evvenix.base.AppManager;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.GifPropertyBean;
import com.aldatro.bus.sns.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 动态Gif播放辅助类
 */
public class GifPlayHelper {

    private static final String TAG = GifPlayHelper.class.getSimpleName();

    public interface PlayCallback {
        /**
         * 开始播放动画
         *
         * @param listPosition
         * @param gifProperties
         */
        void play(int listPosition, HashMap<Integer, GifPropertyBean> gifProperties);
    }

    /**
     * MSG_GIF_READY is posted by download tasks once a GIF has loaded or failed;
     * MSG_GIF_PLAY_FINISH is scheduled by playNextReady when a multi-image GIF's time is up.
     */
    private static final int MSG_GIF_READY = 0;
    private static final int MSG_GIF_PLAY_FINISH = 1;

    /**
     * Maps a list position to its GIF states keyed by image index. A position is present only
     * while its GIFs are being loaded or played, and the handler drops messages for positions that
     * are no longer here.
     */
    private LinkedHashMap<Integer, HashMap<Integer, GifPropertyBean>> gifMap;
    private Context context;

    /**
     * Callbacks are never removed; a later setCallback for the same position replaces the earlier
     * one.
     */
    private HashMap<Integer, PlayCallback> callbacks;
    /**
     * Running download tasks per list position, kept so that releaseAll can cancel them.
     */
    private HashMap<Integer, List<DownloadTask>> downloadTasks;

    /**
     * The handler field is initialised before this body and binds to the calling thread's looper,
     * so the helper must be built on a thread with a looper. The receiver reads the network type
     * again on every connectivity broadcast, and any exception while reading it is swallowed.
     */
    public GifPlayHelper(Context context) {
        this.context = context;
        gifMap = new LinkedHashMap<>();
        downloadTasks = new HashMap<>();
        callbacks = new HashMap<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        AppManager.getInstance().getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getAction();
                try {
                    int nettype = NetworkUtils.getNetworkType(AppManager.getInstance().getContext());
                    onNetworkChanged(nettype);
                } catch (Exception e) {
                }
            }
        }, filter);
    }

    /**
     * Negative positions and null callbacks are ignored without notice.
     */
    public void setCallback(int listPosition, PlayCallback callback) {
        if (listPosition >= 0 && callback != null) {
            this.callbacks.put(listPosition, callback);
        }
    }

    /**
     * Only a position that is not already tracked triggers work, so repeated visibility calls for
     * the item in play do not restart it. Every other item's GIFs are released first, so this path
     * loads at most one item. Nothing is preloaded off Wi-Fi or for posts without a gif-typed
     * image.
     */
    public void onItemVisible(View view, int listPosition, DynamicListBean.DataBean dataBean) {
        if (!gifMap.containsKey(listPosition)) {
            releaseAll();
            if (NetworkUtils.isWifi(AppManager.getInstance().getContext()) && hasGifImage(dataBean)) {
                preloadGifResources(dataBean, listPosition);
            }
        }
    }

    /**
     * Returns true as soon as one tracked position lies outside first..last inclusive, and false
     * when nothing is tracked. For example, tracking position 5 with visible range 2..4 gives
     * true.
     */
    public boolean isOutOfRange(int first, int last) {
        boolean flag = false;
        if (gifMap.size() > 0) {
            for (int key : gifMap.keySet()) {
                if (key >= first && key <= last) {

                } else {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void releaseAll() {
        if (gifMap.size() > 0) {
            // Only pending finish messages are removed. Ready messages still queued are dropped by
            // the handler because their position is gone from gifMap.
            handler.removeMessages(MSG_GIF_PLAY_FINISH);
            for (Iterator<Integer> iterator = gifMap.keySet().iterator(); iterator.hasNext(); ) {
                int listPosition = iterator.next();
                HashMap<Integer, GifPropertyBean> gifProperties = gifMap.get(listPosition);
                // Removing through the iterator rather than through gifMap keeps the loop valid.
                iterator.remove();
                PlayCallback callback = callbacks.get(listPosition);
                if (callback != null) {
                    // Statuses go back to 0 before the callback, so the item's view learns that
                    // none of its GIFs is playing.
                    resetStatus(gifProperties);
                    callback.play(listPosition, gifProperties);
                }
                List<DownloadTask> tasks = downloadTasks.remove(listPosition);
                if (tasks != null) {
                    for (DownloadTask task : tasks) {
                        // cancel(true) may interrupt a download blocked in get(). The task then
                        // marks the GIF failed, and its message is ignored because the position is
                        // no longer tracked.
                        task.cancel(true);
                    }
                }
            }
            gifMap.clear();
        }
    }

    /**
     * Puts every GIF back to status 0 (not loaded); a null map and null entries are skipped.
     */
    private void resetStatus(HashMap<Integer, GifPropertyBean> gifProperties) {
        if (gifProperties != null) {
            for (int key : gifProperties.keySet()) {
                GifPropertyBean bean = gifProperties.get(key);
                if (bean != null) {
                    bean.setStatus(0);
                }
            }
        }
    }

    /**
     * The position is registered in gifMap before any task starts, so a ready message from a fast
     * download finds it. Keys are the image's index among all img_urls, not among GIFs only, and
     * insertion follows that index, which playNextReady depends on. isMulti is true when the post
     * has more than one image of any kind. For example, three images with GIFs at 0 and 2 give
     * keys 0 and 2, both multi.
     */
    public void preloadGifResources(DynamicListBean.DataBean dataBean, int listPosition) {
        Log.e(TAG, "GifPlayHelper preloadGifResources listPosition=" + listPosition);
        try {
            LinkedHashMap<Integer, GifPropertyBean> gifProperties1 = new LinkedHashMap<>();
            gifMap.put(listPosition, gifProperties1);
            List<DynamicListBean.DataBean.ImgUrlsBean> imgUrlsBeen = dataBean.getImg_urls();
            int multiCount = imgUrlsBeen.size();
            boolean isMulti = multiCount > 1;
            for (int i = 0; i < multiCount; i++) {
                DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean = imgUrlsBeen.get(i);
                if ("gif".equals(imgUrlsBean.getExt())) {
                    GifPropertyBean gifPropertyBean = new GifPropertyBean();
                    gifPropertyBean.setSource_url(imgUrlsBean.getSource_url());
                    gifPropertyBean.setStatus(0);
                    gifPropertyBean.setListPosition(listPosition);
                    gifPropertyBean.setGifPosition(i);
                    gifPropertyBean.setMulti(isMulti);
                    gifProperties1.put(i, gifPropertyBean);
                    List<DownloadTask> tasks = downloadTasks.get(listPosition);
                    if (tasks == null) {
                        tasks = new ArrayList<>();
                        downloadTasks.put(listPosition, tasks);
                    }
                    DownloadTask task = new DownloadTask(gifPropertyBean);
                    tasks.add(task);
                    task.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only when the post has a single image, so the GIF sits at key 0. It goes straight to
     * status 3 with no finish timer, so it stays playing until released.
     */
    private void playSingleGif(int listPosition) {
        HashMap<Integer, GifPropertyBean> gifProperties = gifMap.get(listPosition);
        if (gifProperties != null) {
            GifPropertyBean gifPropertyBean = gifProperties.get(0);
            if (gifPropertyBean != null) {
                gifPropertyBean.setStatus(3);
                PlayCallback callback = callbacks.get(listPosition);
                if (callback != null) {
                    Log.e(TAG, "GifPlayHelper playSingleGif listPosition=" + listPosition);
                    callback.play(listPosition, gifProperties);
                }
            }
        }
    }

    /**
     * Starts the first ready GIF, but only when no earlier GIF is still loading or playing. A
     * result of -1 means no callback is made.
     */
    private void playMultiGif(int listPosition) {
        HashMap<Integer, GifPropertyBean> gifProperties = gifMap.get(listPosition);
        int gifPosition = playNextReady(gifProperties);//根据状态实现GIF动画的播放
        if (gifPosition >= 0) {
            PlayCallback callback = callbacks.get(listPosition);
            if (callback != null) {
                Log.e(TAG, "GifPlayHelper playMultiGif listPosition=" + listPosition + " gifPosition=" + gifPosition);
                callback.play(listPosition, gifProperties);//实现GIF动画播放
            }
        }
    }

    /**
     * 决定播放GIF还是暂停GIF播放
     * 状态：0 未加载，3 播放中，2 已就绪
     *
     * @param gifProperties
     * @return
     */
    private int playNextReady(HashMap<Integer, GifPropertyBean> gifProperties) {
        // Walks the GIFs in insertion order and stops at the first one that is not loaded (0) or
        // already playing (3), returning -1 so nothing new starts. The first ready one (2) is set
        // to 3 and gets a finish message after its duration, and the method returns its ordinal
        // among the entries, not its image index. Failed (1) and finished (4) entries are skipped.
        // Example: statuses 4, 2, 0 at keys 0, 2, 5 return ordinal 1, and key 2 starts. The map
        // must not be null.
        int gifPosition = -1;
        for (Iterator<Integer> iterator = gifProperties.keySet().iterator(); iterator.hasNext(); ) {
            ++gifPosition;
            int key = iterator.next();
            GifPropertyBean gifPropertyBean = gifProperties.get(key);
            if (gifPropertyBean.getStatus() == 0 || gifPropertyBean.getStatus() == 3) {
                gifPosition = -1;
                break;
            } else if (gifPropertyBean.getStatus() == 2) {
                gifPropertyBean.setStatus(3);
                Message msg = handler.obtainMessage(MSG_GIF_PLAY_FINISH, gifPropertyBean);
                handler.sendMessageDelayed(msg, gifPropertyBean.getDuration());
                break;
            }
        }
        return gifPosition;
    }

    /**
     * Both message types run on the constructing thread's looper, so playback decisions and
     * callbacks happen there rather than on download threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GIF_READY: {
                    GifPropertyBean gifPropertyBean = (GifPropertyBean) msg.obj;
                    if (gifPropertyBean != null) {
                        int listPosition = gifPropertyBean.getListPosition();
                        if (gifMap.containsKey(listPosition)) {//列表可视区域内可对gif动画实现播放或者暂停处理
                            if (!gifPropertyBean.isMulti()) {//对GIF动画不实现多图模式
                                playSingleGif(listPosition);
                            } else {
                                playMultiGif(listPosition);
                            }
                        }
                    }
                    break;
                }
                case MSG_GIF_PLAY_FINISH: {   //对GIF动画实现多图播放功能
                    GifPropertyBean gifPropertyBean = (GifPropertyBean) msg.obj;
                    if (gifPropertyBean != null) {
                        int listPosition = gifPropertyBean.getListPosition();
                        HashMap<Integer, GifPropertyBean> gifProperties = gifMap.get(listPosition);
                        if (gifProperties != null) {
                            // The lookup uses the stored image index, which is the map key, to
                            // mark that GIF finished (4).
                            GifPropertyBean thisGifPropertyBean = gifProperties.get(gifPropertyBean.getGifPosition());
                            if (thisGifPropertyBean != null) {
                                thisGifPropertyBean.setStatus(4);
                            }
                            // The returned ordinal is not needed. The callback gets the map either
                            // way, so the view sees the finished GIF stop and, if one was ready,
                            // the next one start.
                            int gifPosition = playNextReady(gifProperties);
                            PlayCallback callback = callbacks.get(listPosition);
                            if (callback != null) {
                                Log.e(TAG, "GifPlayHelper message[MSG_GIF_PLAY_FINISH] listPosition1=" + listPosition);
                                callback.play(listPosition, gifProperties);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * The ext must equal "gif" exactly, case-sensitive. A null bean or a null or empty list gives
     * false.
     */
    public boolean hasGifImage(DynamicListBean.DataBean dataBean) {
        if (dataBean == null || dataBean.getImg_urls() == null || dataBean.getImg_urls().size() <= 0) {
            return false;
        } else {
            for (DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean : dataBean.getImg_urls()) {
                if ("gif".equals(imgUrlsBean.getExt())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A later onItemVisible for the same item loads it again if the device is on Wi-Fi.
     */
    public void onNetworkChanged(int nettype) {
        //网络类型不是4时释放所有gif
        if (nettype != 4) {
            releaseAll();
        }
    }

    /**
     * One task per GIF. It posts at most one MSG_GIF_READY for its bean, and none if it is found
     * cancelled before the download or before reporting.
     */
    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        private GifPropertyBean bean;

        public DownloadTask(GifPropertyBean bean) {
            this.bean = bean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return download(params);
        }

        /**
         * Runs on the AsyncTask thread. Glide's get() blocks until the file is fetched, and the
         * path is stored in the SNS cache under the MD5 of the source URL before anything is
         * reported.
         */
        protected Void download(Void... params) {
            try {
                if (!isCancelled()) {
                    // Integer.MIN_VALUE is Glide's original-size marker, so the file is fetched at
                    // full size.
                    FutureTarget<File> target = Glide.with(context).load(bean.getSource_url())
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    if (target != null) {
                        File file = target.get();
                        if (file != null && file.exists()) {
                            Log.e(TAG, "GifHelper DownloadTask file path=" + file.getAbsolutePath());
                            String md5 = TextUtil.md5(bean.getSource_url());
                            CacheManager.getInstance().getSnsCache().put(md5, file.getAbsolutePath());
                            // Checked again because releaseAll may have cancelled the task while
                            // the download was blocked.
                            if (!isCancelled()) {
                                if (!bean.isMulti()) {
                                    handler.obtainMessage(MSG_GIF_READY, bean).sendToTarget();
                                } else {//多张GIF播放模式，先加载GIF以读取帧时长
                                    Glide.with(context).load(file).asGif().listener(new RequestListener<File, GifDrawable>() {
                                        @Override
                                        public boolean onException(Exception e, File model, Target<GifDrawable> target, boolean isFirstResource) {
                                            if (bean != null) {
                                                // Status 1 marks a failed GIF, which playNextReady
                                                // skips so that later GIFs can still play.
                                                bean.setStatus(1);
                                            }
                                            handler.obtainMessage(MSG_GIF_READY, bean).sendToTarget();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(GifDrawable resource, File model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            int duration = 0;
                                            try {
                                                GifDecoder decoder = resource.getDecoder();
                                                // Duration is the sum of the per-frame delays in
                                                // milliseconds. A decoder failure keeps whatever sum
                                                // was reached before it.
                                                for (int i = 0; i < resource.getFrameCount(); i++) {
                                                    duration += decoder.getDelay(i);
                                                }
                                            } catch (Throwable t) {

                                            }
                                            if (bean != null) {
                                                bean.setStatus(2);
                                                // One extra second is added. For example, 10 frames
                                                // of 100 ms give 2000 ms before the finish message
                                                // moves on to the next GIF.
                                                bean.setDuration(duration + 1000);
                                            }
                                            handler.obtainMessage(MSG_GIF_READY, bean).sendToTarget();
                                            return false;
                                        }
                                    }).into(500, 500);
                                }
                            }
                        } else {
                            // A missing file is treated like a failed load.
                            if (bean != null) {
                                bean.setStatus(1);
                            }
                            handler.obtainMessage(MSG_GIF_READY, bean).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures, including an interrupted download, still post a ready message so that
                // multi-image playback can move past this GIF.
                if (bean != null) {
                    bean.setStatus(1);
                }
                handler.obtainMessage(MSG_GIF_READY, bean).sendToTarget();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostDownload is an empty hook run on the main thread after doInBackground returns.
            // For multi-image posts, that can happen before the GIF decode has finished.
            onPostDownload(aVoid);
        }

        protected void onPostDownload(Void result) {
        }
    }
}
