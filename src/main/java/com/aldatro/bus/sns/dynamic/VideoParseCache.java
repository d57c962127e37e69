/*
 * Singleton that keeps parse results keyed by video id and callbacks keyed by video source URL,
 * and prefetches media around the visible part of a feed list. initialize must run before any
 * other call because it creates both maps and the GifVideoHelper. parseVideo answers at once from
 * a fresh cached result, or else registers the callback through parseVideoByEngine.
 * prefetchAroundPosition warms Glide's cache for the next few items and registers entries for the
 * current, visible and nearest off-screen videos that still lack a play URL.
 */
package com.aldatro.bus.sns.dynamic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.VideoLocalParseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GIF视频缓存管理类
 */

public class VideoParseCache {

    private static final String TAG = VideoParseCache.class.getSimpleName();
    private static VideoParseCache instance;
    private GifVideoHelper videoEngine;
    /**
     * Keyed by video id; an entry is used only while isOutOfDate is false.
     */
    private Map<String, VideoLocalParseBean> parseCache;
    /**
     * Keyed by source URL; a key may map to null when only a prefetch registered it.
     */
    private Map<String, VideoParseCallback> parseCallbacks;

    public static synchronized VideoParseCache getInstance() {
        if (instance == null) {
            instance = new VideoParseCache();
        }
        return instance;
    }

    public void initialize(Context context) {
        videoEngine = new GifVideoHelper(context);
        parseCallbacks = new HashMap<>();
        parseCache = new HashMap<>();
    }

    public void parseVideo(DynamicListBean.DataBean bean, final VideoParseCallback callback) {
        // A null callback, bean or video info returns without doing anything.
        if (callback == null || bean == null || bean.getVideo_info() == null) {
            return;
        }
        final DynamicListBean.DataBean.VideoInfoBean videoInfo = bean.getVideo_info();
        if (videoInfo.getSource_url() == null) {
            return;
        }
        VideoLocalParseBean parseBean = parseCache.get(videoInfo.getId());
        // A missing or stale entry falls through to parseVideoByEngine with the caller's callback.
        if (parseBean != null && !parseBean.isOutOfDate()) {
            callback.onVideoParsed(videoInfo.getId(), parseBean.getParseUrl(), parseBean.getHeader());
        } else {
            parseVideoByEngine(bean.getVideo_info(), callback);
        }
    }

    public void prefetchAroundPosition(final Activity activity,
                                       final List<DynamicListBean.DataBean> data,
                                       final int currentPosition,
                                       final int firstVisiblePosition,
                                       final int lastVisiblePosition) {
        if (data == null || data.size() <= 0) {
            return;
        }

        // Image preloading starts at the first item below the visible range.
        int startPosition = lastVisiblePosition + 1;

        // Any exception from either step is printed and swallowed, so a bad item ends that
        // prefetch pass without reaching the caller.
        try {
            preloadImages(activity, data, startPosition);
            parseVideosAround(activity, data, currentPosition, firstVisiblePosition, lastVisiblePosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void preloadImages(Activity activity, List<DynamicListBean.DataBean> videos, int startPosition) {
        List<String> imgUrls = new ArrayList<>();

        int videoSize = videos.size();
        // At most three items are counted; items with neither images nor video info are skipped
        // without using up the count.
        int preloadCount = 3;
        for (int i = startPosition; i < videoSize; i++) {
            if (preloadCount == 0) {
                break;
            }
            DynamicListBean.DataBean bean = videos.get(i);
            if (bean.getImg_urls() != null && bean.getImg_urls().size() > 0) {
                List<DynamicListBean.DataBean.ImgUrlsBean> urlList = bean.getImg_urls();

                DynamicListBean.DataBean.ImgUrlsBean imgUrlsBean = urlList.get(0);
                if (imgUrlsBean != null) {
                    // The GIF's video is prepared only when NetworkUtils reports type 4; mp4_url
                    // is preferred, with source_url as the fallback.
                    boolean wifiConnected = (NetworkUtils.getNetworkType(activity) == 4);
                    if (wifiConnected && imgUrlsBean.isGif()) {
                        String videoUrl = imgUrlsBean.getMp4_url();
                        if (TextUtils.isEmpty(videoUrl)) {
                            videoUrl = imgUrlsBean.getSource_url();
                        }
                        videoEngine.prepareVideo(videoUrl);
                    }
                }

                // Only the first image's url is queued: directly for a single image, or through a
                // counter allowing one pass for several; for four images the second iteration sees
                // 0 and breaks.
                if (urlList.size() == 1) {
                    imgUrls.add(imgUrlsBean.getUrl());
                } else {
                    int preloadImgCount = 1;
                    for (DynamicListBean.DataBean.ImgUrlsBean urlsBean : urlList) {
                        if (preloadImgCount-- > 0) {
                            if (urlsBean != null) {
                                imgUrls.add(urlsBean.getUrl());
                            }
                        } else {
                            break;
                        }
                    }
                }
                preloadCount--;
            } else {
                if (bean.getVideo_info() != null) {
                    // Video items queue their cover image instead.
                    imgUrls.add(bean.getVideo_info().getImage_url());
                    preloadCount--;
                }
            }
        }

        for (String url : imgUrls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            try {
                // Caching the source on disk at low priority warms the cache without competing
                // with visible loads; a failure on one url moves on to the next.
                Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).priority(Priority.LOW).preload();
            } catch (Exception e) {
                continue;
            }
        }
    }

    private void parseVideosAround(Activity activity, List<DynamicListBean.DataBean> videos,
                                   int currentPosition, int firstVisiblePosition, int lastVisiblePosition) {
        int videoSize = videos.size();
        // 当前视频
        if (currentPosition < videoSize) {
            DynamicListBean.DataBean current = videos.get(currentPosition);
            if (needsParsing(current)) {
                parseVideoByEngine(current.getVideo_info(), null);
            }
        }

        //可视范围内的其他视频
        firstVisiblePosition = Math.max(firstVisiblePosition, 0);
        for (int i = firstVisiblePosition; i <= lastVisiblePosition && i < videoSize; i++) {
            if (i != currentPosition) {
                DynamicListBean.DataBean video = videos.get(i);
                if (needsParsing(video)) {
                    parseVideoByEngine(video.getVideo_info(), null);
                }
            }
        }

        //视频可视范围外上下各最近的一个视频
        for (int i = firstVisiblePosition - 1; i >= 0; i--) {
            DynamicListBean.DataBean current = videos.get(i);
            if (!current.isVideoBean()) {
                continue;
            }
            if (!hasPlayUrl(current)) {
                if (needsParsing(current)) {
                    parseVideoByEngine(current.getVideo_info(), null);
                }
                break;
            }
        }

        // Same search downward from just below the visible range.
        for (int i = lastVisiblePosition + 1; i < videoSize; i++) {
            DynamicListBean.DataBean current = videos.get(i);
            if (!current.isVideoBean()) {
                continue;
            }
            if (!hasPlayUrl(current)) {
                if (needsParsing(current)) {
                    parseVideoByEngine(current.getVideo_info(), null);
                }
                break;
            }
        }
    }

    private boolean hasPlayUrl(DynamicListBean.DataBean data) {
        return data != null && data.getVideo_info() != null && !TextUtils.isEmpty(data.getVideo_info().getPlay_url());
    }

    /**
     * Parsing is needed only when there is no play URL, the source URL is non-empty, and the cache
     * holds no fresh entry for the video id.
     */
    private boolean needsParsing(DynamicListBean.DataBean data) {
        if (data != null && data.getVideo_info() != null) {
            final DynamicListBean.DataBean.VideoInfoBean videoInfo = data.getVideo_info();
            if (!TextUtils.isEmpty(videoInfo.getPlay_url())
                    || TextUtils.isEmpty(videoInfo.getSource_url())) {

            } else {
                VideoLocalParseBean parseBean = parseCache.get(videoInfo.getId());
                return parseBean == null || parseBean.isOutOfDate();
            }
        }
        return false;
    }

    /**
     * Entries are keyed by source URL, so the same source seen twice shares one entry; an empty
     * source URL is ignored.
     */
    private void parseVideoByEngine(final DynamicListBean.DataBean.VideoInfoBean videoInfo, final VideoParseCallback callback) {
        final String sourceUrl = videoInfo.getSource_url();
        if (TextUtils.isEmpty(sourceUrl)) {
            return;
        }

        // With an existing entry, a non-null callback replaces the stored one and a null callback
        // leaves it as it is; a new URL is logged and stored even with a null callback.
        if (parseCallbacks.containsKey(sourceUrl)) {
            if (callback != null) {
                parseCallbacks.put(sourceUrl, callback);
            }
        } else {
            Log.e(TAG, "parseVideoByEngine sourceUrl=" + videoInfo.getSource_url());
            parseCallbacks.put(sourceUrl, callback);
        }
    }

    public interface VideoParseCallback {
        void onVideoParsed(String id, String url, Map<String, String> header);
    }
}
