/*
 * Shows one full-size image as a page of ImagePagerActivity. While it loads, a thumbnail is shown
 * at the size it had in the list. Control runs from onViewCreated, and from setUserVisibleHint for
 * GIF-video pages, into loadImage. loadImage either shows an already cached file, fetches it
 * through Glide, or starts downloadHdImage. Each path ends in onImageReady, which shows the file
 * in a zoom view, an animated ImageView or a GifVideoHelper player. mThumbShown is shared by the
 * transition-end, GIF-finished and display callbacks, and the thumbnail is hidden only on the
 * second of these events. Progress and outcome go to the host through VideoStateListener when it
 * implements it.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConstants;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.zoomimage.ScaleImageView;
import com.evvenix.glide.wrapper.core.ImageLoader;
import com.evvenix.glide.wrapper.core.ImageRequest;
import com.evvenix.glide.wrapper.core.assist.ImageLoadException;
import com.evvenix.glide.wrapper.core.ImageLoadCallback;
import com.evvenix.player.util.PlayerEvent;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.TextUtil;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.ValueListener;
import com.bumptech.glide.Glide;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.ui.activity.ImagePagerActivity;
import com.aldatro.bus.sns.ui.listener.VideoStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViewHDImageFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the two must stay in step.
     */
    private static final String KEY_URL = "key_url";
    private static final String KEY_POS = "key_pos";
    private static final String KEY_START_POS = "key_start_pos";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_TRANSITION_ENABLED = "key_transition_enabled";

    /**
     * Thumbnail layout states for setThumbState: loading keeps the list size, loaded fills the
     * screen, failed shrinks to an error icon.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_FAILED = 3;

    private Activity mActivity; // 宿主Activity
    private View mRootView;
    private GifVideoHelper mVideoHelper;
    private ScaleImageView mScaleImageView; // 用于显示正常的图片
    private ImageView mGifImageView; // 用于显示GIF，图片版本
    private FrameLayout mGifVideoLayout; // 用于显示GIF，视频版本
    private ImageView mThumbView; // 小图，用于转场动画
    private TextView mReloadText; // 小图加载失败时，点击重新加载大图

    /**
     * Set when the network is missing or a download fails; the next tap on the thumbnail or reload
     * text then retries instead of closing the gallery.
     */
    private boolean mNeedReload; // 点击屏幕重新加载
    @Nullable
    private VideoStateListener mListener;
    private ImageLoadCallback mImageListener; // 小图加载的回调
    private View.OnClickListener mClickListener; // 小图及重新加载按钮的点击事件
    private UrlsBean mUrls;
    private int mPosition; // 大图适配器里的位置
    private int mStartPosition; // 进入大图界面时的起始位置
    private int mWidth, mHeight; // 对应小图占用的区域
    /**
     * Set only by the small-image callbacks; a retry reloads the thumbnail only while this is
     * false.
     */
    private boolean mHdLoaded; // 小图是否加载完毕
    /**
     * The events are the enter transition ending, the GIF finishing, a GIF being shown and a
     * static bitmap finishing its load.
     */
    private boolean mThumbShown; // 首个条件满足后置为true，再次满足时隐藏小图
    private boolean mTransitionEnabled; // 是否支持共享元素过渡动画
    /**
     * Together with mViewCreated and mDisplayed, this gates onImageReady: it shows the image only
     * once the file is ready, the views exist and nothing has been shown yet.
     */
    private boolean mLocalReady = false; // 本地是否已经存在正确的图
    private boolean mViewCreated = false; // view是否已经创建
    private boolean mVisibleToUser = false; // 图片是否可见
    private boolean mDisplayed = false; // 大图是否已显示
    /**
     * Holds the latest downloadHdImage task so onDetach can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> mLoadTask;

    /**
     * Bound to the looper of the thread that constructs the fragment; used to post download
     * progress and the delayed thumbnail hide.
     */
    private Handler mHandler = new Handler();

    /**
     * Static, so every page shares it and it outlives each fragment; filled by showImage and by
     * successful downloads, emptied by clearCache.
     */
    private static Map<String, File> sFileCache = new HashMap<>(); // key是http url，value是存储的cache文件

    /**
     * width and height are the thumbnail's size in the list, and zero or less falls back to screen
     * size. transitionEnabled decides whether the enter-transition listener is attached.
     */
    public static ViewHDImageFragment newInstance(UrlsBean urls, int pos, int startPos, int width, int height, boolean transitionEnabled) {
        final ViewHDImageFragment f = new ViewHDImageFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_URL, urls);
        Log.d("aaaaaa", urls.getUrl());
        args.putInt(KEY_POS, pos);
        args.putInt(KEY_START_POS, startPos);
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_HEIGHT, height);
        args.putBoolean(KEY_TRANSITION_ENABLED, transitionEnabled);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only when the host implements the interface; every later use checks for null.
        if (activity instanceof VideoStateListener) {
            mListener = (VideoStateListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // cancel(true) leads to the task's onCancelled, which deletes the temp download file.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        // Matches the register call in onCreate so the bus stops delivering to a detached
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here and used throughout, including by setThumbState and the download tasks.
        mActivity = getActivity();
        Bundle args = getArguments();
        mUrls = args.getParcelable(KEY_URL);
        mPosition = args.getInt(KEY_POS, 0);
        mStartPosition = args.getInt(KEY_START_POS, 0);
        mWidth = args.getInt(KEY_WIDTH);
        mHeight = args.getInt(KEY_HEIGHT);
        mTransitionEnabled = args.getBoolean(KEY_TRANSITION_ENABLED);

        // Must run before onCreateView, which hands mImageListener and mClickListener to the
        // loader and views.
        initListeners();
        mVideoHelper = new GifVideoHelper(getContext());
        // A finished GIF counts as one of the two events that hide the thumbnail.
        mVideoHelper.setCompleteListener(new GifVideoHelper.GifCompleteListener() {
            @Override
            public void onGifFinished() {
                if (mThumbShown) {
                    mThumbView.setVisibility(View.GONE);
                } else {
                    mThumbShown = true;
                }
            }
        });

        // From here until onDetach, PlayerEvent posts reach onMediaEvent on the main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Set by the host; receives the isFitWidth result once a static bitmap finishes loading.
     */
    private ResultCallback mCallback;

    public void setCallback(ResultCallback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * 是否填充屏幕宽度
     */
    public boolean isFitWidth() {
        // Compares aspect ratios using only the decoded bounds of the cached file. Example: a
        // 1000x3000 image gives 3.0 and a 1080x1920 view gives about 1.78; since 3.0 > 1.78 the
        // image is relatively taller and false is returned. An unmeasured view or a taller view
        // yields true.
        if (mScaleImageView != null) {
            int viewHeight = mScaleImageView.getHeight();
            int viewWidth = mScaleImageView.getWidth();
            if (viewHeight != 0 && viewWidth != 0) {
                File file = getCacheFileForUrl(getCurrentUrl());
                if (file != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads width and height only; no pixel memory is allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    float scale = (float) options.outHeight / options.outWidth;
                    float viewScale = (float) viewHeight / viewWidth;
                    if (scale > viewScale) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_image_view, container, false);
        mScaleImageView = (ScaleImageView) mRootView.findViewById(R.id.imageView_jpg);
        mScaleImageView.setZoomEnabled(true);
        mGifImageView = (ImageView) mRootView.findViewById(R.id.imageview_gif);
        mGifVideoLayout = (FrameLayout) mRootView.findViewById(R.id.image_gifvideo_layout);
        mThumbView = (ImageView) DensityUtils.findView(mRootView, R.id.hd_image_thumb);

        // Starts the thumbnail at its list size so it lines up with the shared element from the
        // previous screen.
        setThumbState(STATE_LOADING);

        // Only the display path for this media type stays visible: GIFs hide the zoom view, and
        // static images hide both GIF views.
        if (mUrls.getIsGif() == 1) {
            mScaleImageView.setVisibility(View.GONE);
        } else {
            mGifImageView.setVisibility(View.GONE);
            mGifVideoLayout.setVisibility(View.GONE);
        }

        // The thumbnail and the reload text share one listener, which either closes the gallery or
        // retries the load.
        mThumbView.setOnClickListener(mClickListener);
        mReloadText = (TextView) DensityUtils.findView(mRootView, R.id.hd_tv_tap2reload);
        mReloadText.setOnClickListener(mClickListener);

        if (SharedElementHelper.isLollipopOrLater()) {
            // The name is derived from the pager position, so it matches the name the source
            // screen gives the same item.
            getThumbView().setTransitionName(SharedElementHelper.transitionViewName(mPosition));
            // 进入转场动画结束后隐藏小图
            final Transition transition = mActivity.getWindow().getSharedElementEnterTransition();
            if (mTransitionEnabled) {
                transition.addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {

                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // If the image was already shown, the transition end is the second event
                        // and the thumbnail is hidden after a short delay. Otherwise this only
                        // records the first event.
                        if (mThumbShown) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mThumbView.setVisibility(View.GONE);
                                }
                            }, 200); // 延迟200ms后隐藏小图
                        } else {
                            mThumbShown = true;
                        }
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {

                    }

                    @Override
                    public void onTransitionPause(Transition transition) {

                    }

                    @Override
                    public void onTransitionResume(Transition transition) {

                    }
                });
            }
        }


        // Taps on the root and on every display view close the gallery through onImageClicked.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });

        mScaleImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });

        mGifImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });

        mGifVideoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });

        // 显示小图
        ImageLoader.getInstance().loadImageWithCallback(mActivity, mUrls.getUrlSmall(), mThumbView,
                AppConstants.noPlaceholderOptions, mImageListener);

        // At this point the thumbnail request has been started; its result goes to mImageListener.
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the start page releases the postponed transition. mDisplayed is reset so a
        // recreated view can show the image again.
        scheduleSharedElementTransition();
        mViewCreated = true;
        mDisplayed = false;
        loadImage();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaEvent(PlayerEvent event) {
        // Player events rescale the static image to screen width, but only while the zoom view is
        // the one showing.
        if (mScaleImageView != null && mScaleImageView.getVisibility() == View.VISIBLE) {
            File file = getCacheFileForUrl(getCurrentUrl());
            if (file != null) {
                adjustImageScale(file.getAbsolutePath());
            }
        }
    }

    /**
     * 根据大图加载状态设置小图的显示状态
     */
    private void setThumbState(int state) {
        // The params can be null before the view is attached to a parent; MATCH_PARENT params are
        // created and then resized below.
        ViewGroup.LayoutParams lp = mThumbView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        switch (state) {
            case STATE_LOADING:
                // Example: a 300x200 list thumbnail stays 300x200; a width of 0 uses the screen
                // width instead.
                if (mWidth > 0) {
                    lp.width = mWidth;
                } else {
                    lp.width = DensityUtils.getScreenWidth(mActivity);
                }
                if (mHeight > 0) {
                    lp.height = mHeight;
                } else {
                    lp.height = DensityUtils.getScreenHeight(mActivity);
                }
                mThumbView.setLayoutParams(lp);
                mThumbView.setBackgroundColor(ThemeHelper.resolveColorAttr(mActivity, R.attr.b_29));
                break;
            case STATE_LOADED:
                lp.width = DensityUtils.getScreenWidth(mActivity);
                lp.height = DensityUtils.getScreenHeight(mActivity);
                mThumbView.setLayoutParams(lp);
                mThumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mThumbView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case STATE_FAILED:
                // A fixed 46x40 dp error icon, converted to pixels for the current density.
                int width = DensityUtils.dip2px(mActivity, 46.0F);
                int height = DensityUtils.dip2px(mActivity, 40.0F);
                lp.width = width;
                lp.height = height;
                mThumbView.setLayoutParams(lp);
                mThumbView.setBackgroundResource(R.drawable.ksc_image_loadfail);
                break;
            default:
                break;
        }
    }

    private void initListeners() {
        // Callback for the first thumbnail load started in onCreateView.
        mImageListener = new ImageLoadCallback() {

            @Override
            public void onLoadingFailed(String imageUri, View view, ImageLoadException exception) {

                // If the full image is already cached, a failed thumbnail is reported as a load
                // start rather than as a failure.
                if (isCached(getCurrentUrl())) {
                    if (mListener != null) {
                        mListener.onLoadStart();
                    }
                } else {
                    showLoadFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 小图加载完成
                mHdLoaded = true;
                // The loaded thumbnail grows to full screen with FIT_CENTER, so it previews the
                // full image at about its final layout.
                setThumbState(STATE_LOADED);
                if (mListener != null) {
                    mListener.onLoadStart();
                }
            }
        };

        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.hd_image_thumb || id == R.id.hd_tv_tap2reload) {
                    // With no pending reload, a tap closes the gallery just as the image views do.
                    if (!mNeedReload) {
                        onImageClicked(); // 关闭图库
                        return;
                    }
                    // Cleared before retrying, so further taps during the retry close the gallery
                    // instead of starting another download.
                    mNeedReload = false;
                    // The thumbnail is reloaded only if it never loaded. Its callback only updates
                    // the thumbnail state and does not report to mListener.
                    if (!mHdLoaded) {
                        setThumbState(STATE_LOADING);
                        ImageLoader.getInstance().loadImageWithCallback(mActivity, mUrls.getUrlSmall(), mThumbView,
                                AppConstants.noPlaceholderOptions, new ImageLoadCallback() {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, ImageLoadException exception) {
                                        setThumbState(STATE_FAILED);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // 小图加载完成
                                        mHdLoaded = true;
                                        setThumbState(STATE_LOADED);
                                    }
                                });
                    }

                    // 重新加载大图
                    File file = getTempFile(getCurrentUrl());
                    // The retry goes through openImage so the listener shows 1% before
                    // downloadHdImage starts again into the MD5-named temp file.
                    openImage(file);
                }
            }
        };
    }

    private boolean hasGifVideo() {
        // A GIF with an MP4 URL is played as video; a GIF without one is shown as an animated
        // image.
        return mUrls != null && mUrls.getIsGif() == 1 && !TextUtils.isEmpty(mUrls.getMp4_url());
    }

    private String getCurrentUrl() {

        // Empty when there are no URLs; otherwise the URL whose file is cached and downloaded,
        // which is the MP4 for GIF video.
        return mUrls == null ? "" : hasGifVideo() ? mUrls.getMp4_url() : mUrls.getUrl();
    }

    public static File getCachedFile(String url) {
        // Null for any URL not yet shown or downloaded in this process, or after clearCache.
        return sFileCache.get(url);
    }

    /**
     * The final cache name comes from AssetCopier.urlToFileName. getTempFile instead uses the MD5
     * of the URL, so the download and cache locations differ.
     */
    public static File getCacheFileForUrl(String url) {
        String fileName = AssetCopier.urlToFileName(url);
        return new File(AppConstants.cachePath, fileName);
    }

    private File getTempFile(String url) {
        String fileName = TextUtil.md5(url);
        return new File(AppConstants.cachePath, fileName);
    }

    /**
     * An empty or unreadable file counts as not cached, so loadImage downloads again.
     */
    public static boolean isCached(String url) {

        File file = getCacheFileForUrl(url);
        return file.exists() && file.canRead() && (file.length() != 0);
    }

    public static void clearCache() {
        if (sFileCache != null) {
            sFileCache.clear();
        }
    }

    /**
     * Reports a cancel to the listener, shows the tap-to-reload text and switches the thumbnail to
     * the error icon.
     */
    private void showLoadFailed() {
        if (mListener != null) {
            mListener.onLoadCancelled();
        }
        mReloadText.setVisibility(View.VISIBLE);
        setThumbState(STATE_FAILED);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This flag also gates GIF video playback in showImage and the offline toast in
        // downloadHdImage.
        mVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Becoming visible clears mLocalReady. Only GIF-video pages reload here, which
            // restarts the video; other pages keep what they show.
            mLocalReady = false;
            if (mUrls != null && hasGifVideo()) {
                mDisplayed = false;
                loadImage();
            }
        } else { // 不可见时隐藏GIF视频
            // The layout is null before onCreateView, and setUserVisibleHint can arrive before the
            // views exist.
            if (hasGifVideo() && mGifVideoLayout != null) {
                mGifVideoLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Three paths: a cached file is shown at once, a static image is fetched through Glide first,
     * and a GIF goes straight to downloadHdImage. Example: an uncached JPEG tries Glide, and only
     * if that yields no file does it use downloadHdImage.
     */
    private void loadImage() {
        if (isCached(getCurrentUrl())) {
            mLocalReady = true;
            onImageReady();

        } else if (mUrls != null && mUrls.getIsGif() != 1) {
            downloadGif(mUrls.getUrl());

        } else {
            downloadHdImage(getTempFile(getCurrentUrl()), mPosition);
        }
    }

    /**
     * The fetch runs on a background AsyncTask. onPostExecute on the main thread then either shows
     * the cached copy or falls back to downloadHdImage.
     */
    private void downloadGif(final String url) {

        AsyncTask<String, Integer, File> downloadTask = new AsyncTask<String, Integer, File>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected File doInBackground(String... params) {
                return downloadFile(params);
            }

            @Override
            protected void onPostExecute(File result) {
                onDownloaded(result);
            }

            protected void onDownloaded(File result) {
                super.onPostExecute(result);
                if (result != null) {
                    mLocalReady = true;
                    onImageReady();
                } else {
                    downloadHdImage(getTempFile(getCurrentUrl()), mPosition);
                }
            }

            protected File downloadFile(String... params) {

                try {
                    String url = params[0];

                    // The blocking get() is why this runs off the main thread. The Glide file is
                    // then copied to the cache name, where isCached and onImageReady look.
                    File file = Glide.with(mActivity).using(new ImageRequest()).load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    if (file != null && file.exists() && file.length() > 0 && file.canRead()) {
                        AssetCopier.copyFile(file, getCacheFileForUrl(url), false);
                        return file;
                    }
                } catch (Exception e) {
                    // Any exception, as well as a missing or empty file, ends in null, which
                    // triggers the downloadHdImage fallback.
                    e.printStackTrace();
                }
                return null;

            }

        };

        downloadTask.execute(url);
    }

    private void onImageReady() {
        // Example: a Glide fetch that finishes before onViewCreated sets mLocalReady, but nothing
        // is shown yet. onViewCreated's loadImage then finds the cached file and shows it.
        if (mLocalReady && mViewCreated && !mDisplayed) {
            mReloadText.setVisibility(View.GONE);
            if (mListener != null) {
                mListener.onLoadFinished();
            }
            // Always reads the cache name, never the temp file, which downloadHdImage deletes
            // after copying.
            File file = ViewHDImageFragment.getCacheFileForUrl(getCurrentUrl());
            showImage(file);
        }
    }

    private void showImage(@NonNull File file) {

        if (sFileCache != null) {
            // Records the URL and file so other classes can find the shown image through
            // getCachedFile.
            sFileCache.put(getCurrentUrl(), file);
        }
        if (mUrls.getIsGif() == 1) {
            if (TextUtils.isEmpty(mUrls.getMp4_url())) {
                try {
                    // Glide animates the file into mGifImageView. An OutOfMemoryError is caught
                    // here, leaving mDisplayed false so a later onImageReady can try again.
                    Glide.with(mActivity).load(file).into(new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(mGifImageView));
                    mGifImageView.setVisibility(View.VISIBLE);
                    if (mThumbShown) {
                        mThumbView.setVisibility(View.GONE);
                    } else {
                        mThumbShown = true;
                    }
                    mDisplayed = true;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                // Video starts only on the visible page. Otherwise mDisplayed stays false and
                // setUserVisibleHint(true) reloads it later.
                if (mVisibleToUser) {
                    mVideoHelper.playVideo(mGifVideoLayout, mUrls.getMp4_url(), 0);
                    mGifVideoLayout.setVisibility(View.VISIBLE);
                    mDisplayed = true;
                }
            }
        } else {
            // The bitmap-load callback counts as the display event for hiding the thumbnail, and
            // it reports the fit-width result to mCallback.
            mScaleImageView.setOnBitmapLoadedListener(new ScaleImageView.OnBitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap b) {
                    if (mThumbShown) {
                        mThumbView.setVisibility(View.GONE);
                    } else {
                        mThumbShown = true;
                    }

                    if (mCallback != null) {
                        mCallback.onResult(isFitWidth());
                    }
                }
            });
            mScaleImageView.setVisibility(View.VISIBLE);
            mScaleImageView.setImagePath(file.getAbsolutePath());

            // Scale is set right after the path. mDisplayed is set without waiting for the bitmap
            // to finish loading.
            adjustImageScale(file.getAbsolutePath());
            mDisplayed = true;
        }
    }

    /**
     * 调整图片的显示，按屏幕宽度设置缩放比例
     */
    private void adjustImageScale(String path) {
        // Scales the image so its width fills the screen, and sets double-tap to return to that
        // scale. Example: a 540 px wide image on a 1080 px screen gives fitScale 2.0. If fitScale
        // reaches the view's max scale, the min scale drops to fitScale / 3.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // A missing or undecodable file leaves the bounds at zero or below, so nothing changes and
        // no division by zero happens.
        if (options.outHeight > 0 && options.outWidth > 0) {
            int screenWidth = DensityUtils.getScreenWidth(mActivity);
            float fitScale = (float) screenWidth / options.outWidth;

            mScaleImageView.setScaleAndCenter(fitScale, new PointF(0, 0));
            mScaleImageView.setDoubleTapZoomScale(fitScale);
            if (fitScale >= mScaleImageView.getMaxScale()) {
                mScaleImageView.setMinScale(fitScale / 3);
            }
            mScaleImageView.setMinimumScaleType(3);
        }
    }

    private void openImage(File file) {
        // Progress starts at 1% so the listener shows activity before the first byte arrives.
        if (mListener != null) {
            mListener.onProgressUpdate(1, mPosition); // 进度条显示1%
        }
        downloadHdImage(file, mPosition);
    }

    private void scheduleSharedElementTransition() {
        // Only the page the gallery opened on releases the postponed enter transition; other pages
        // return.
        if (!SharedElementHelper.isLollipopOrLater() || mPosition != mStartPosition) {
            return;
        }

        final View thumb = getThumbView();
        ViewTreeObserver observer = thumb.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on the first pre-draw, so the transition starts
                // once, after the thumbnail has been laid out.
                thumb.getViewTreeObserver().removeOnPreDrawListener(this);
                ActivityCompat.startPostponedEnterTransition(mActivity);
                return true;
            }
        });
    }

    private void onImageClicked() {
        // Closes the pager through ImagePagerActivity unless the activity is already finishing.
        if (mActivity != null && mActivity.isFinishing() == false) {
            ((ImagePagerActivity) mActivity).closeWithResult();
        }
    }

    @Nullable
    public View getTransitionView() {
        View target = getThumbView();
        if (!isViewVisible(mActivity.getWindow().getDecorView(), target)) {
            target = null;
        } else {
            if (SharedElementHelper.isLollipopOrLater()) {
                target.setTransitionName(SharedElementHelper.transitionViewName(mPosition));
            }
        }

        return target;
    }

    private static boolean isViewVisible(@NonNull View root, @NonNull View view) {
        Rect rect = new Rect();
        // getHitRect fills the rect with the root's bounds. getLocalVisibleRect then overwrites it
        // and returns whether any part of the view is visible.
        root.getHitRect(rect);
        return view.getLocalVisibleRect(rect);
    }

    private View getVisibleView() {
        // Picks the view in use for this media type: the video layout, the GIF image view or the
        // zoom view.
        return hasGifVideo() ? mGifVideoLayout : mUrls.getIsGif() == 1 ? mGifImageView : mScaleImageView;
    }

    private View getThumbView() {
        return mThumbView;
    }

    /**
     * Writes the bitmap under the main URL's cache name, as PNG for URLs ending in .png and JPEG
     * otherwise, at quality 100. It then recycles the bitmap and calls onImageReady on the main
     * thread. The caller must not use the bitmap afterwards.
     */
    private void saveBitmap(final Bitmap bitmap) {
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return saveInBackground(params);

            }

            @Override
            protected void onPostExecute(Void result) {
                onSaved(result);
            }

            protected void onSaved(Void result) {
                super.onPostExecute(result);
                onImageReady();
            }

            protected Void saveInBackground(Void... params) {
                if (mUrls == null) {
                    return null;
                }
                String url = mUrls.getUrl();

                FileOutputStream fos = null;
                try {
                    File file = getCacheFileForUrl(url);
                    fos = new FileOutputStream(file);
                    if (url.endsWith(".png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    fos.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

        };

        saveTask.execute();
    }

    private void downloadHdImage(final File file, final int position) {
        // Skipped before the views exist; onViewCreated calls loadImage again once they do.
        if (!mViewCreated) {
            return;
        }

        // When offline, no task is created: the toast shows only on the visible page, the page is
        // marked for reload and the failure is reported.
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            if (mVisibleToUser) {
                ToastUtils.showShortToast(mActivity, mActivity.getResources().getString(R.string.NETWORK_NOT_CONNECTED));
            }
            mNeedReload = true;
            if (mListener != null) {
                mListener.onLoadFailed();
            }
            return;
        }
        mLoadTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return downloadInBackground(params);
            }

            @Override
            protected void onCancelled(Boolean result) {
                deleteFile(result);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onResultReady(result);
            }

            protected void deleteFile(Boolean result) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }

            protected Boolean downloadInBackground(Void... params) {
                // NetworkUtils.download writes into the temp file passed in, and progress is
                // posted to the main thread through mHandler.
                Boolean result = NetworkUtils.download(getCurrentUrl(), file, new ValueListener() {
                    @Override
                    public void onValueChanged(int value) { // 不使用这个回调

                    }

                    @Override
                    public void onRangeChanged(final int total, final int current) {
                        if (isCancelled()) {
                            return;
                        }
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Example: 512 of 2048 bytes gives 512 * 100 / 2048 = 25%.
                                // Progress is ignored when the total is unknown or after the image
                                // is shown.
                                if (total > 0 && current >= 0 && !mDisplayed) {
                                    if (mListener != null) {
                                        mListener.onProgressUpdate(current * 100 / total, position);
                                    }
                                }
                            }

                        });
                    }
                });

                // A cancelled download returns false, and the task's onCancelled then deletes the
                // temp file.
                if (isCancelled()) {
                    return false;
                }

                // On success the temp file is copied to the cache name; it is deleted either way.
                // Readers only look at the cache name, so they see either no file or a complete copy.
                if (Boolean.TRUE.equals(result)) {
                    AssetCopier.copyFile(file, getCacheFileForUrl(getCurrentUrl()), false); // 结果同时保存到另外的位置
                }

                file.delete();

                return result;
            }

            protected void onResultReady(Boolean result) {
                // Stops use of getString and mReloadText after the fragment has left its activity.
                if (!isAdded()) {
                    return;
                }

                File cacheFile = getCacheFileForUrl(getCurrentUrl());
                // On failure: toast, mark for retry on the next tap, report to the listener and
                // keep mLocalReady false.
                if (!result) {
                    ToastUtils.showShortToast(mActivity, getString(R.string.image_load_failed));
                    mNeedReload = true;
                    if (mListener != null) {
                        mListener.onLoadFailed();
                    }
                    mLocalReady = false;

                } else if (cacheFile != null && cacheFile.exists() && cacheFile.canRead()) {
                    // Success with a readable cache copy records it in the static map and allows
                    // onImageReady to show it.
                    sFileCache.put(getCurrentUrl(), cacheFile);
                    mLocalReady = true;
                    mReloadText.setVisibility(View.GONE);
                } else {
                    // A success whose cache copy is missing or unreadable leaves mLocalReady
                    // false, so onImageReady shows nothing.
                    mLocalReady = false;
                    mReloadText.setVisibility(View.GONE);
                }

                // Called on every outcome; the flag check inside onImageReady decides whether
                // anything is shown.
                onImageReady();
            }
        };

        mLoadTask.execute();
    }

    /**
     * Host callback receiving the isFitWidth result after a static bitmap loads.
     */
    public interface ResultCallback {
        void onResult(Boolean isFitWidth);
    }

}
