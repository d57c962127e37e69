/*
 * Shows a swipeable full-screen gallery of image and GIF pages built from a list of UrlsBean
 * passed in the launch intent, with save, share, pull-to-close and a shared-element return.
 * onCreate reads the extras into urls, builds the pager, may append an advert page, and then
 * starts fetching more galleries from the recommend list of the preset bean. Each fetched gallery
 * is appended to urls, and its start index and size are recorded in pageCounts, so the page
 * counter numbers pages within their own gallery. urls and currentPosition are the state that the
 * adapter, the controls, share and save all read. Closing goes through closeWithResult, which
 * hands the starting and current positions and the current URL back to the caller.
 */
package com.aldatro.bus.sns.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleProgressBar;
import com.evvenix.custom.widget.PullBackLayout;
import com.evvenix.player.util.PlayerEvent;
import com.evvenix.player.util.PlayerHelper;
import com.evvenix.player.util.VideoPlayerController;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.DensityUtils;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.base.transition.SharedElementHelper;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.bean.DynamicRecommendBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.dynamic.GifVideoHelper;
import com.aldatro.bus.sns.dynamic.ImageShareController;
import com.aldatro.bus.sns.dynamic.ShareDialogListenerAdapter;
import com.aldatro.bus.sns.advert.AdvertBaseHelper;
import com.aldatro.bus.sns.ui.fragment.ViewHDAdvertFragment;
import com.aldatro.bus.sns.ui.fragment.ViewHDImageFragment;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;
import com.aldatro.bus.sns.ui.listener.VideoStateListener;
import com.aldatro.bus.sns.ui.view.ImageScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The VideoStateListener callbacks further down drive the progress ring and the save and share
 * buttons for the page being loaded.
 */
public class ImagePagerActivity extends BaseActivity implements VideoStateListener {
    /**
     * The three EXTRA_ keys are the result extras that closeWithResult puts into the returned
     * intent.
     */
    public static final String EXTRA_STARTING_ITEM_POSITION = "extra_starting_item_position";
    public static final String EXTRA_CURRENT_ITEM_POSITION = "extra_current_item_position";
    public static final String EXTRA_CURRENT_URL = "extra_current_url";
    /**
     * The KEY_ constants name the launch bundle entries written by createIntent and read back in
     * readIntentExtras.
     */
    private static final String KEY_URLS = "key_urls";
    private static final String KEY_CURRENT_POS = "key_current_pos";
    private static final String KEY_TRANSITION_ENABLED = "key_transition_enabled";
    private static final String KEY_HIDE_BOTTOM = "key_hide_bottom";
    private static final String KEY_SHOW_MORE_GALLERY = "key_show_more_gallery";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    /**
     * Saved-state key for currentPosition, written in onSaveInstanceState and preferred over the
     * launch position on re-creation.
     */
    private static final String KEY_STATE_CURRENT_PAGE_POSITION = "state_current_page_position";

    /**
     * Message.what values handled by handler; each message carries the local file path to share in
     * obj.
     */
    private static final int MSG_SHARE_SINA = 3001;
    private static final int MSG_SHARE_QQ = 3002;
    private static final int MSG_SHARE_WX_FRIEND = 3003;
    /**
     * Read as an int: the value 1 turns on fullscreen and landscape orientation. createIntent does
     * not set it, so callers add it themselves.
     */
    public static final String EXTRA_LANDSCAPE = "LANDSCAPE";


    private static final String TAG = ImagePagerActivity.class.getSimpleName();
    /**
     * Static, so it must be set through setPresetBean before the activity starts. It feeds the
     * share controller and the recommend list, and onDestroy clears it.
     */
    private static DynamicListBean.DataBean presetBean;
    /**
     * Index into urls of the shown page; onPageSelected keeps it current, and the save, share and
     * result paths all use it.
     */
    private int currentPosition = 0;

    private ImageScrollViewPager imagePager;
    private TextView pageNumText;
    private CircleProgressBar progressBar;
    /**
     * Width and height from the launch extras, passed on to every image fragment the adapter
     * creates.
     */
    private int imageWidth;
    private int imageHeight;
    private ImageScrollViewPager.PageChangeListener pageChangeListener;
    private PullBackLayout pullBackLayout;
    /**
     * When true, the adapter flags only the fragment created for the starting page for the enter
     * transition.
     */
    private boolean transitionEnabled;
    private View.OnClickListener clickListener;
    /**
     * Last image fragment the adapter made primary; advert pages do not replace it. The return
     * transition reads its view.
     */
    private ViewHDImageFragment currentFragment;
    /**
     * Stays null until one second after onCreate; closeWithResult takes its delay from it and
     * releases it.
     */
    private VideoPlayerController backgroundPlayer;
    private Activity activity;
    private View saveButton;
    /**
     * Set by finishAfterTransition so that the shared-element callback remaps elements only on the
     * way out.
     */
    private boolean transitionFinishing;
    private ImageView shareButton;
    private IShareDialogListener shareListener;
    /**
     * Only appended to after readIntentExtras, by advert pages and fetched galleries, so earlier
     * positions keep their index.
     */
    private ArrayList<UrlsBean> urls;
    /**
     * Position the caller opened; it is sent back in the result and compared with currentPosition
     * on return.
     */
    private int startingPosition;
    private ImageShareController shareManager;
    private Handler handler;
    private boolean hideBottom;
    /**
     * Consumed from the front by loadMoreDynamic, one fetched gallery at a time.
     */
    private List<DynamicRecommendBean> recommendList;
    /**
     * recommendExhausted stops further fetches once the list is empty; requestingDynamic keeps to
     * one request in flight.
     */
    private boolean recommendExhausted;
    private boolean requestingDynamic;
    private DynamicDao dynamicDao;
    private boolean showMoreGallery;
    private AdvertManager advertManager;
    /**
     * Advert details keyed by the id of the UrlsBean page that shows them, read by onPageSelected
     * and openAdvert.
     */
    private Map<String, AdvertDetailBean> advertDetails = new HashMap<>();
    /**
     * Tracks the last playing state reported through onPlayerEvent, so PlayerHelper is called only
     * on changes.
     */
    private boolean playbackActive;
    private ProgressBar downloadProgress;
    private ProgressBar shareProgress;
    /**
     * Maps the index in urls where each gallery starts to its size. For example, 5 launch images
     * and then a fetched gallery of 3 give {0:5, 5:3}.
     */
    private SparseArray<Integer> pageCounts = new SparseArray<Integer>();

    /**
     * Packs every launch option into one bundle; selectedPosition becomes both the starting and
     * the initial current page.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull ArrayList<UrlsBean> urls, int selectedPosition, int width, int height, boolean transitionEnabled, boolean hideBottom, boolean showMoreGallery) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_URLS, urls);
        args.putInt(KEY_CURRENT_POS, selectedPosition);
        args.putInt(KEY_WIDTH, width);
        args.putInt(KEY_HEIGHT, height);
        args.putBoolean(KEY_TRANSITION_ENABLED, transitionEnabled);
        args.putBoolean(KEY_HIDE_BOTTOM, hideBottom);
        args.putSerializable(KEY_SHOW_MORE_GALLERY, showMoreGallery);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Must be called before the activity is started, since onCreate reads the value once.
     */
    public static void setPresetBean(DynamicListBean.DataBean bean) {
        presetBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initListeners();
        // A fullscreen flag must be set before setContentView, which is why it comes before
        // readIntentExtras.
        int isLandScape = getIntent().getIntExtra(EXTRA_LANDSCAPE, 0);
        if (isLandScape == 1)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // readIntentExtras may call finish() and return, leaving urls null; then nothing is built.
        readIntentExtras(savedInstanceState);
        if (urls == null) {
            return;
        }
        // The layout is only inflated once urls is known to hold at least one page.
        setContentView(R.layout.activity_image_pager);

        setupSharedElementTransition();

        hiddenAcitonBar();

        if (1 == isLandScape) {
            ImagePagerActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        initViews();

        // The player and EventBus registration are delayed by one second. Until then
        // backgroundPlayer is null, and closeWithResult closes with no delay. A page closed by then
        // makes neither.
        imagePager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                backgroundPlayer = new VideoPlayerController(ImagePagerActivity.this, null);
                EventBus.getDefault().register(ImagePagerActivity.this);
            }
        }, 1000);

        // Share controller built from the preset bean, with the share callback routed to
        // shareListener.
        shareManager = new ImageShareController(this, presetBean);
        shareManager.setDialogListener(shareListener);
        recommendList = new ArrayList<>();
        if (presetBean != null && presetBean.getRecommend_list() != null) {
            recommendList.addAll(presetBean.getRecommend_list());
        }

        advertManager = new AdvertManager(this);
        // The remote config value is parsed with Integer.parseInt, so it must be numeric. With a
        // threshold of 4 and 5 images, the advert becomes page index 5 of 6.
        if (urls.size() >= Integer.parseInt(RemoteConfig.getInstance().getConfig2("f_advert_tuji_index")))
        {
            addAdvertToGallery();
            // The adapter was attached in initViews with the shorter list, so it has to be told
            // about the added page.
            imagePager.getAdapter().notifyDataSetChanged();
        }

        // Starts fetching the first recommended gallery at once, when showMoreGallery allows it.
        loadMoreDynamic();
    }


    /**
     * Validates the launch bundle and, on any failure, shows a toast and finishes. Only the first
     * element is type-checked; every element is then cast to UrlsBean.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.image_urls_not_found));
            finish();
            return;
        }

        transitionEnabled = extras.getBoolean(KEY_TRANSITION_ENABLED);

        ArrayList<Parcelable> list = extras.getParcelableArrayList(KEY_URLS);
        if (list == null || list.size() == 0) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.image_urls_not_found));
            finish();
            return;
        }

        if (!(list.get(0) instanceof UrlsBean)) {
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.image_urls_not_found));
            finish();
            return;
        }

        urls = urls == null ? new ArrayList<UrlsBean>() : urls;
        if (urls != null && urls.size() > 0) {
            urls.clear();
        }
        for (Parcelable item : list) {
            UrlsBean url = (UrlsBean) item;
            urls.add(url);
        }


        startingPosition = extras.getInt(KEY_CURRENT_POS, 0);
        // The page falls back to 0 when its index is out of range, as a restored state may point
        // to pages that were added after launch.
        if (savedInstanceState == null) {
            currentPosition = extras.getInt(KEY_CURRENT_POS, 0);
        } else {
            currentPosition = savedInstanceState.getInt(KEY_STATE_CURRENT_PAGE_POSITION);
        }
        if (currentPosition >= urls.size()) {
            currentPosition = 0;
        }

        imageWidth = extras.getInt(KEY_WIDTH);
        imageHeight = extras.getInt(KEY_HEIGHT);
        hideBottom = extras.getBoolean(KEY_HIDE_BOTTOM);
        showMoreGallery = extras.getBoolean(KEY_SHOW_MORE_GALLERY);
        // The launch gallery starts at index 0, so the page counter reads 1 to N for it.
        pageCounts.put(0, urls.size());
    }

    /**
     * Binds the views, wires pull-to-close and the buttons, attaches the adapter at
     * currentPosition and sets the initial control state.
     */
    private void initViews() {
        pullBackLayout = (PullBackLayout) findViewById(R.id.swipableLayout);
        pullBackLayout.setPullBackListener(new PullBackLayout.PullBackListener() {
            @Override
            public void onPullStart() {
            }

            @Override
            public void onPull(float progress) {
                // Fades the pager background as the pull grows. A progress of 0.25 gives 0.75 ×
                // 255 = 191.25, cast to an alpha of 191.
                Float newProgress = 1 - progress;
                int newOpacity = (int) (newProgress * 255);
                imagePager.getBackground().setAlpha(newOpacity);
            }

            @Override
            public void onPullCancel() {

            }

            @Override
            public void onPullFinish() {
                // A completed pull closes the same way as the back key, returning a result.
                closeWithResult();
            }
        });
        imagePager = (ImageScrollViewPager) DensityUtils.findView(activity, R.id.img_pager);
        // Full opacity resets any fade left over from an earlier pull.
        imagePager.getBackground().setAlpha(255);
        pageNumText = (TextView) DensityUtils.findView(activity, R.id.page_num);
        saveButton = DensityUtils.findView(activity, R.id.save_img);
        progressBar = (CircleProgressBar) DensityUtils.findView(activity, R.id.empty);
        shareButton = (ImageView) findViewById(R.id.share_img);
        downloadProgress = (ProgressBar) findViewById(R.id.down_loading);
        shareProgress = (ProgressBar) findViewById(R.id.share_loading);


        if (hideBottom) {
            findViewById(R.id.image_pager_bottom_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.back).setOnClickListener(clickListener);
        FrameLayout shareLayout = (FrameLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(clickListener);
        String verifyThirds = RemoteConfig.getInstance().getConfig2("f_verify_thirdShare");
        // Share is hidden only when the config value is exactly "0"; any other value, null
        // included, shows it.
        if ("0".equals(verifyThirds)) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.save_img_layout).setOnClickListener(clickListener);
        imagePager.setOnPageChangeListener(pageChangeListener);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        imagePager.setAdapter(adapter);
        // The current item is set after the adapter, since the pager needs its pages before it can
        // select one.
        imagePager.setCurrentItem(currentPosition);
        // Keeps one page on each side alive beside the shown one.
        imagePager.setOffscreenPageLimit(1);

        resetFragmentState();

        refreshControls();
    }

    /**
     * Null-guarded because the share tasks can call it whether or not the view was found.
     */
    private void setShareProgressVisible(boolean visible) {
        if (shareProgress != null) {
            if (visible) {
                shareProgress.setVisibility(View.VISIBLE);
            } else {
                shareProgress.setVisibility(View.GONE);
            }
        }
    }

    private void resetFragmentState() {
        ViewHDImageFragment.clearCache();
    }

    /**
     * Runs before readIntentExtras so that initViews can attach these listeners. The Handler is
     * created on the main thread and handles its messages there.
     */
    private void initListeners() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String path = null;
                switch (msg.what) {
                    case MSG_SHARE_SINA:
                        path = (String) msg.obj;
                        // The Sina path is not checked before sending, so path can be null here.
                        shareManager.shareWithPlatform(path, IShareDialogListener.ShareDialogAction.CLICK_SINA);
                        break;
                    case MSG_SHARE_QQ:
                        path = (String) msg.obj;
                        shareManager.shareWithPlatform(path, IShareDialogListener.ShareDialogAction.CLICK_QQ);
                        break;
                    case MSG_SHARE_WX_FRIEND:
                        path = (String) msg.obj;
                        shareManager.shareWithPlatform(path, IShareDialogListener.ShareDialogAction.CLICK_WX_FRIEND);
                        break;
                    default:
                        break;
                }
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Back finishes directly, without closeWithResult, so no result intent is set and
                // the player is not released here.
                if (id == R.id.back) {
                    finish();
                } else if (id == R.id.save_img_layout) {
                    if (urls == null || urls.size() == 0) {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.download_failed));
                    } else {
                        // A cached file is copied straight to the album; otherwise the file is
                        // downloaded first and saved once the download is done.
                        final UrlsBean bean = urls.get(currentPosition);
                        if (bean == null) {
                            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.download_failed));
                        } else {
                            boolean isGif = bean.getIsGif() == 1;
                            if (ViewHDImageFragment.isCached(bean.getUrl())) {
                                File file = ViewHDImageFragment.getCacheFileForUrl(bean.getUrl());
                                saveToGallery(file, isGif);
                            } else {
                                downloadImage(bean.getUrl(), isGif);
                            }
                        }
                    }
                } else if (id == R.id.share_layout) {
                    if (shareManager != null) {
                        // Null until onCreate builds it after initViews, so early clicks do
                        // nothing.
                        shareManager.setPositionAndShow(currentPosition);
                    }
                }
            }
        };
        shareListener = new ShareDialogListenerAdapter() {
            @Override
            public void onShareAction(int position, IShareDialogListener.ShareDialogAction action) {
                super.onShareAction(position, action);

                // Uses currentPosition rather than the position argument to pick the shared image.
                UrlsBean item = urls.get(currentPosition);
                String url = null;
                if (item != null) {
                    url = item.getUrl();
                }

                // Actions other than the three platforms are ignored here.
                switch (action) {
                    case CLICK_SINA:
                        prepareSinaShare(url);
                        break;
                    case CLICK_QQ:
                        prepareShareMessage(url, MSG_SHARE_QQ);
                        break;
                    case CLICK_WX_FRIEND:
                        prepareShareMessage(url, MSG_SHARE_WX_FRIEND);
                        break;
                }
            }
        };
        pageChangeListener = new ImageScrollViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                currentPosition = position;
                // currentPosition is updated first because refreshControls reads it.
                refreshControls();

                UrlsBean item = urls.get(position);
                // For an advert page whose details are known, the advert is shown, and the slip
                // hint is hidden when it is the last page.
                if (item .isAdvert() && advertDetails.get(item.getId()) != null) {
                    advertManager.showAdvert(advertDetails.get(item.getId()));
                    // getItem returns the adapter's cached instance, so this reaches the fragment
                    // already on screen rather than a new one.
                    Fragment currentFragment = ((ImagePagerAdapter) imagePager.getAdapter()).getItem(position);
                    if (currentFragment != null && currentFragment instanceof ViewHDAdvertFragment) {
                        boolean lastOne = position == imagePager.getAdapter().getCount() - 1;
                        ((ViewHDAdvertFragment)currentFragment).setSlipHidden(lastOne);
                    }

                }


                // Prefetches while on one of the last two pages; with 8 pages, positions 6 and 7
                // pass the test position > 5.
                if (position > urls.size() - 3) {
                    loadMoreDynamic();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * 下载指定URL的图片，完成后保存到相册
     * @param url 图片或者视频的地址
     * @param isGif 是否为gif视频
     */
    private void downloadImage(final String url, final boolean isGif) {
        // onPlayStart shows the download spinner and onPlayStop reports failure. onPlayNext is
        // taken as success, and the file is then read from the path
        // ViewHDImageFragment.getCacheFileForUrl gives for url.
        GifVideoHelper videoHelper = new GifVideoHelper(this);
        videoHelper.setPlayStateListener(new GifVideoHelper.PlayStateListener() {
            @Override
            public void onPlayStart() {
                saveButton.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayStop() {
                ToastUtils.showShortToast(getApplicationContext(), getString(R.string.download_failed));
                saveButton.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPlayNext() {
                File file = ViewHDImageFragment.getCacheFileForUrl(url);
                saveToGallery(file, isGif);
                saveButton.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        });
        videoHelper.prepareVideo(url);
    }

    /**
     * 分享之前，在后台线程检查缓存文件
     *
     * @param url
     */
    private void prepareSinaShare(final String url) {
        // Unlike the QQ and WeChat path, nothing is downloaded here: a missing or unreadable cache
        // file yields a null path, which is still posted to the handler.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                if (!TextUtils.isEmpty(url)) {
                    File cacheFile = ViewHDImageFragment.getCacheFileForUrl(url);
                    String path = cacheFile.getAbsolutePath();
                    // The file must both exist and be readable to count as cached.
                    result = cacheFile.exists() && cacheFile.canRead() ? path : null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                Message message = new Message();
                message.what = MSG_SHARE_SINA;
                message.obj = path;
                handler.sendMessage(message);
                setShareProgressVisible(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setShareProgressVisible(true);
            }
        };
        task.execute();
    }

    /**
     * shareType is MSG_SHARE_QQ or MSG_SHARE_WX_FRIEND and becomes the message's what value.
     */
    private void prepareShareMessage(final String url, final int shareType) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = null;
                if (!TextUtils.isEmpty(url)) {
                    File cacheFile = ViewHDImageFragment.getCacheFileForUrl(url);
                    String path = cacheFile.getAbsolutePath();
                    // The || short-circuits, so NetworkUtils.download runs only when no readable
                    // cached file exists, writing into the cache file path.
                    boolean success = (cacheFile.exists() && cacheFile.canRead()) || NetworkUtils.download(url, cacheFile, null);
                    result = success ? path : null;
                }

                return result;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // A null or empty path means no file could be had; a toast replaces the share and
                // no message is sent.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.showShortToast(ImagePagerActivity.this, getString(R.string.share_error));
                    setShareProgressVisible(false);
                } else {
                    Message message = new Message();
                    message.what = shareType;
                    message.obj = path;
                    handler.sendMessage(message);
                    setShareProgressVisible(false);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setShareProgressVisible(true);
            }
        };
        task.execute();
    }

    /**
     * Only on Lollipop or later, where shared-element transitions exist, is the enter transition
     * postponed and a return mapping installed.
     */
    @TargetApi(21)
    private void setupSharedElementTransition() {
        if (SharedElementHelper.isLollipopOrLater()) {
            postponeEnterTransition();//延迟共享元素动画
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Only on exit, after finishAfterTransition has set the flag, is the mapping
                    // changed.
                    if (transitionFinishing) {
                        View view = currentFragment.getTransitionView();
                        // With no transition view on the current page, all shared elements are
                        // dropped so that the exit runs without one.
                        if (view == null) {
                            names.clear();
                            sharedElements.clear();
                        } else if (startingPosition != currentPosition || sharedElements.isEmpty()) {
                            names.clear();
                            names.add(view.getTransitionName());
                            sharedElements.clear();
                            sharedElements.put(view.getTransitionName(), view);
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in readIntentExtras and reset to 0 there if it is out of range.
        outState.putInt(KEY_STATE_CURRENT_PAGE_POSITION, currentPosition);
    }

    @Override
    public void onBackPressed() {
        // Back goes through closeWithResult so that the caller receives the positions and the
        // player is released first.
        closeWithResult();
    }

    @Override
    public void finish() {
        super.finish();
        if (SharedElementHelper.isLollipopOrLater()) {
            // Turns off the default window exit animation so that only the shared-element
            // transition plays.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void finishAfterTransition() {
        // The flag is set before super so that onMapSharedElements sees it during the exit.
        transitionFinishing = true;
        super.finishAfterTransition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static bean keeps it from leaking into a later launch.
        presetBean = null;
        // Pending share messages are dropped so that none runs after destroy.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);

        if (dynamicDao != null) {
            // Uses the same TAG the requests in loadMoreDynamic were sent with.
            dynamicDao.onDestroy(TAG);
            dynamicDao = null;
        }
    }

    /**
     * Reacts only to changes of playing state; repeated events with the same state make no
     * PlayerHelper call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        if (event != null) {
            if (event.isPlaying()) {
                if (!playbackActive) {
                    PlayerHelper.enable(this, false, true);
                    playbackActive = true;
                }
            } else {
                if (playbackActive) {
                    PlayerHelper.disable(this, false, true);
                    playbackActive = false;
                }
            }
        }
    }

    /**
     * 异步保存到相册
     * @param srcFile 文件源
     */
    private void saveToGallery(final File srcFile, final boolean isGif) {

        // failed is written in doInBackground and read in onPostExecute; AsyncTask runs these in
        // that order, the second on the main thread. Any exception from the copy counts as
        // failure.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            private boolean failed;

            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                onSaved(aVoid);
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Void saveImage(Void... params) {
                try {
                    AssetCopier.copyToAlbum(activity, srcFile, isGif);
                } catch (Exception e) {
                    // onSaved tells of the failure on the main thread.
                    failed = true;
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return saveImage(params);
            }

            void onSaved(Void aVoid) {
                String msg = "已保存至手机相册";
                ToastUtils.showShortToast(ImagePagerActivity.this, failed ? getString(R.string.download_failed) : msg);
            }
        };
        task.execute();
    }

    /**
     * Called on page change and when a load finishes, so the buttons and the counter follow the
     * shown page.
     */
    private void refreshControls() {
        updateSaveAndShareButtons();
        updatePageNumber();
    }

    /**
     * 如果没有缓存，则显示等待图标，并隐藏保存和分享按钮
     * 如果有缓存，则显示保存和分享按钮，并隐藏等待图标
     */
    private void updateSaveAndShareButtons() {
        // Advert pages hide the ring and both buttons. For other pages, the cache state of the
        // shown URL decides between the buttons and the progress ring.
        UrlsBean item = urls.get(currentPosition);
        if (item .isAdvert()) {
            progressBar.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            boolean isGif = item.getIsGif() == 1;
            String mp4Url = item.getMp4_url();
            // A GIF with an mp4 URL is judged by the cache of that mp4; otherwise the image URL is
            // checked.
            String url = isGif && !TextUtils.isEmpty(mp4Url) ? mp4Url : item.getUrl();//mp4
            boolean cached = ViewHDImageFragment.isCached(url);
            if (cached) {
                saveButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                saveButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新页码显示
     * 仅显示当前动态内的图集序列号
     */
    private void updatePageNumber(){
        if (!urls.get(currentPosition).isAdvert()) {
            pageNumText.setVisibility(View.VISIBLE);

            // SparseArray keys are sorted in ascending order, so walking back finds the latest
            // gallery start at or before the page. With {0:5, 5:3} and page 6, key 5 matches and
            // the text shows 2 of 3.
            for (int groupIndex = pageCounts.size() - 1; groupIndex >= 0; groupIndex--) {
                int idx = pageCounts.keyAt(groupIndex);
                int count = pageCounts.get(idx);
                if (currentPosition >= idx) {
                    String text = String.format(getString(R.string.image_page_number), currentPosition - idx + 1, count);
                    pageNumText.setText(text);
                    break;
                }
            }
        } else {
            pageNumText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinished() {
        refreshControls();
    }

    @Override
    public void onLoadFailed() {
        // A failed load hides the ring but keeps its layout space.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadCancelled() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onProgressUpdate(int percent, int currentPos) {
        // 只显示当前页的进度
        if (currentPos == currentPosition) {
            if (percent > 0) {
                progressBar.setProgress(percent);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes the player's delay, then disables and releases the player at once; the result is set
     * and the exit transition started only after that delay. Before the player exists, the delay
     * is 0.
     */
    public void closeWithResult() {
        int delay = 0;
        if (backgroundPlayer != null) {
            delay = backgroundPlayer.getDelay();
            backgroundPlayer.setEnabled(false);
            if (backgroundPlayer != null) {
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent i = new Intent();
                i.putExtra(EXTRA_STARTING_ITEM_POSITION, startingPosition);
                i.putExtra(EXTRA_CURRENT_ITEM_POSITION, currentPosition);
                // urls is non-empty whenever the layout exists, so currentPosition indexes a valid
                // page.
                i.putExtra(EXTRA_CURRENT_URL, urls.get(currentPosition).getUrl());
                setResult(Activity.RESULT_OK, i);
                // ActivityCompat runs finishAfterTransition on API 21 and later and plain finish
                // before that.
                ActivityCompat.finishAfterTransition(ImagePagerActivity.this);
            }
        }, delay);
    }

    /**
     * Only the first material of the advert becomes a page, stored under its id in advertDetails.
     * clearAdvert runs even when no page was added.
     */
    private void addAdvertToGallery() {
        AdvertDetailBean advertData = advertManager.loadAdvert("TUJI_MODE", 0);
        if (advertData != null && advertData.getMaterials() != null && advertData.getMaterials().size() > 0) {
            UrlsBean urlsBean = AdvertBaseHelper.toUrlsBean(advertData.getMaterials().get(0));
            if (urlsBean != null) {
                advertDetails.put(urlsBean.getId(), advertData);
                urls.add(urlsBean);
            }
        }
        advertManager.clearAdvert("TUJI_MODE");
    }

    private void loadMoreDynamic() {
        // Each guard stops a fetch: the feature is off, no recommendations are left, or a request
        // is already running.
        if (showMoreGallery && !recommendExhausted && !requestingDynamic && recommendList != null) {
            if (dynamicDao == null) {
                dynamicDao = new DynamicDao();
                dynamicDao.setListener(new AdvertDataListener() {
                    @Override
                    public void onStart(int tag) {

                    }

                    @Override
                    public void onSuccess(int tag, BaseBean obj) {
                        // The flag is cleared first, so even an empty or failed parse allows the
                        // next fetch.
                        requestingDynamic = false;
                        List<UrlsBean> images = new ArrayList<>();
                        DynamicBaseBean bean = (DynamicBaseBean) obj;
                        if (bean != null && bean.getData() != null && bean.getData().getImg_urls() != null) {
                            for (DynamicListBean.DataBean.ImgUrlsBean imgUrls : bean.getData().getImg_urls()) {
                                images.add(toUrlsBean(imgUrls));
                            }
                        }

                        if (images.size() > 0) {
                            // The key is taken before addAll, so it is the index of the new
                            // gallery's first page.
                            pageCounts.put(urls.size(), images.size());
                            urls.addAll(images);
                            // The advert threshold is compared with the size of the new gallery
                            // alone, not the whole list.
                            if (images.size() >= Integer.parseInt(RemoteConfig.getInstance().getConfig2("f_advert_tuji_index")))
                            {
                                addAdvertToGallery();
                            }
                            // getCount reads urls live, so this lets the pager take up the new
                            // pages.
                            imagePager.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(VolleyError error, int requestType) {
                        // Clearing the flag lets the next page selection try the next
                        // recommendation.
                        requestingDynamic = false;
                    }
                });
            }

            DynamicRecommendBean targetRcd = null;
            // Removes items from the front until one of type "1" is found; items of other types
            // are dropped for good.
            Iterator<DynamicRecommendBean> iRcd = recommendList.iterator();
            while (iRcd.hasNext()) {
                DynamicRecommendBean rcd = iRcd.next();
                iRcd.remove();
                if ("1".equals(rcd.getType())) {
                    targetRcd = rcd;
                    break;
                }
            }

            // The list is marked exhausted as soon as it empties, even when the last item is being
            // fetched now, so no further call gets past the guard.
            recommendExhausted = recommendList.size() == 0;
            if (targetRcd != null) {
                requestingDynamic = true;
                dynamicDao.getNewsDetail(100, TAG, targetRcd.getId(), true);
            }
        }
    }


    /**
     * A null input yields an empty UrlsBean. The source URL becomes the main URL and the plain URL
     * becomes the small one.
     */
    private UrlsBean toUrlsBean(DynamicListBean.DataBean.ImgUrlsBean bean) {
        UrlsBean newBean = new UrlsBean();
        if (bean != null) {
            newBean.setUrl(bean.getSource_url());
            newBean.setUrlSmall(bean.getUrl());
            newBean.setIsGif(bean.isGif() ? 1 : 0);
            newBean.setMp4_url(bean.getMp4_url());
        }
        return newBean;
    }

    /**
     * Keeps its own position-to-fragment cache so that repeated getItem calls, including the one
     * in onPageSelected, return the same instance. The cache is never cleared.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> fragmentCache;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentCache == null) {
                fragmentCache = new SparseArray<>();
            }

            Fragment obj = fragmentCache.get(position);

            if (obj == null) {
                UrlsBean item = urls.get(position);
                if (item.isAdvert()) {
                    obj = ViewHDAdvertFragment.newInstance(item);
                } else {
                    // Only the fragment created for the page shown at that moment gets the
                    // transition flag, and only when transitions are enabled.
                    obj = ViewHDImageFragment.newInstance(urls.get(position),
                            position, startingPosition, imageWidth, imageHeight,
                            currentPosition == position && transitionEnabled);
                }
                fragmentCache.put(position, obj);
            }

            return obj;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof ViewHDImageFragment) {
                currentFragment = (ViewHDImageFragment) object;
                currentFragment.setCallback(new ViewHDImageFragment.ResultCallback() {
                    @Override
                    public void onResult(Boolean result) {
                        pullBackLayout.setEnabled(result);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            // Reads urls live, so appended pages count once notifyDataSetChanged is called.
            return urls != null ? urls.size() : 0;
        }

    }

    /**
     * Only ids stored by addAdvertToGallery open an advert; other ids do nothing.
     */
    public void openAdvert(String aid) {
        if (advertDetails != null && advertDetails.get(aid) != null) {
            advertManager.launchAdvert(this, advertDetails.get(aid));
        }
    }


}
