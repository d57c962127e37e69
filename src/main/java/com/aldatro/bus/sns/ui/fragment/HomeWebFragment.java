/*
 * Hosts one web page inside a tab: newInstance stores a start URL and tab info, onCreate reads
 * them back, and the WebView is only configured and loaded once the view exists and the tab is
 * visible. The nested chrome client handles full-screen video, the progress bar and file inputs.
 * File inputs are answered through a separate picker activity whose result returns via
 * onActivityResult. The web client tracks the last good URL in currentUrl, records failures in
 * loadFailed, and swaps between the page and an error layout. A popup menu and back/forward
 * buttons act on that shared state.
 */
package com.aldatro.bus.sns.ui.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evvenix.base.ThemeHelper;
import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.BroadcastActions;
import com.aldatro.bus.base.bean.TabInfoBean;
import com.aldatro.bus.base.ui.activity.SelectPicPopupWindow;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.dynamic.LinkShareController;
import com.aldatro.bus.sns.ui.view.popup.WebMenuPopup;


public class HomeWebFragment extends BaseFragment {
    /**
     * Request code for the picker activity; onActivityResult only answers pending file inputs when
     * the returned code matches this value.
     */
    protected int requestCode = 0xc8e2;
    /**
     * Full-screen video state: the container is added to the window's decor view once, and
     * customView/customViewCallback are non-null only while a video is shown full screen.
     */
    private ViewGroup customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private LinkShareController shareHelper;
    /**
     * Bundle key under which newInstance stores the start URL and onCreate reads it back.
     */
    private static final String urlKey = "NewsWebFragment.urlkey";
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView backButton;
    private ImageView goButton;
    private TabInfoBean tabInfo;
    private CustomWebChromeClient chromeClient;
    /**
     * loadWebIfReady needs this flag and viewCreated both true; whichever of setUserVisibleHint or
     * onViewCreated comes second triggers the load.
     */
    private boolean visibleToUser = false;
    private boolean viewCreated = false;
    /**
     * url is the fixed start address used by go-home, share and open-in-browser; currentUrl
     * follows navigation and is what refresh reloads.
     */
    private String url = "";
    private String currentUrl = "";
    private LinearLayout failedLayout;
    private ImageView failedImage;
    private ImageView moreButton;
    private WebMenuPopup moreMenu;

    /**
     * At most one pending file-input callback of each kind; openFileChooser answers an older one
     * with null before replacing it.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;
    private static final String apkSuffix = ".apk";
    /**
     * Set by onReceivedError and reset by onPageStarted or a refresh; onPageFinished reads it to
     * choose between the page and the error layout.
     */
    private boolean loadFailed = false;

    /**
     * Creates the fragment with its start URL and tab info in arguments, so onCreate can read them
     * even after the system recreates the fragment.
     */
    public static HomeWebFragment newInstance(String url, TabInfoBean tabInfoBean) {
        Bundle args = new Bundle();
        args.putString(urlKey, url);
        args.putSerializable("page_type", tabInfoBean);
        HomeWebFragment fragment = new HomeWebFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does; currentUrl starts equal to the start
        // URL until navigation changes it.
        this.url = getArguments().getString(urlKey);
        this.tabInfo = (TabInfoBean) getArguments().getSerializable("page_type");
        this.currentUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_web, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view as ready; if the tab is already visible this call performs the one-time
        // load.
        viewCreated = true;
        loadWebIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // Loads on first visibility, then resumes or pauses the WebView so hidden tabs stop
        // running page work.
        loadWebIfReady();
        resumeOrPauseWeb(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Removes children and destroys the WebView before the base teardown, then nulls the field
        // so the canGoBack/canGoForward null checks return false afterwards.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Only updates the flag; unlike setUserVisibleHint it neither triggers loadWebIfReady nor
     * resumes or pauses the WebView.
     */
    public void setUserVisible(boolean isVisible) {
        visibleToUser = isVisible;
    }

    public TabInfoBean getTabInfo() {
        return this.tabInfo;
    }

    public void resumeOrPauseWeb(boolean isVisibleToUer) {
        if (isVisibleToUer) {
            if (webView != null) {
                webView.onResume();
            }
        } else {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    /**
     * Looks up the views and wires the three toolbar buttons; page settings are applied later in
     * loadWebIfReady.
     */
    public void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_webview);
        goButton = (ImageView) view.findViewById(R.id.image_go);
        backButton = (ImageView) view.findViewById(R.id.image_back);
        moreButton = (ImageView) view.findViewById(R.id.image_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup and its listener are built on the first tap and reused, so later taps
                // just toggle it.
                if (moreMenu == null) {
                    moreMenu = new WebMenuPopup(getContext());
                    moreMenu.setListener(new WebMenuPopup.WebMenuListener() {
                        @Override
                        public void onRefresh() {
                            // Clears the failure state, shows the page again and reloads
                            // currentUrl bypassing the cache, so the page where loading failed is
                            // retried rather than the start page.
                            loadFailed = false;
                            failedLayout.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            webView.loadUrl(currentUrl);
                        }

                        @Override
                        public void onGoHome() {
                            webView.loadUrl(url);
                        }

                        @Override
                        public void onShare() {
                            // The share controller is created once with the start URL, so it
                            // shares url rather than the page currently shown.
                            if (shareHelper == null) {
                                shareHelper = new LinkShareController(getActivity(), url);
                            }
                            shareHelper.show();
                        }

                        @Override
                        public void onOpen() {
                            // Offers the start URL to any app that handles VIEW intents, through a
                            // chooser with the given title.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(Intent.createChooser(intent, "三方浏览器打开"));
                        }
                    });
                }
                // Second tap on the more button closes the popup instead of showing it again.
                if (moreMenu.isShowing()) {
                    moreMenu.dismiss();
                } else {
                    moreMenu.showAtAnchor(moreButton);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and forward act only when the WebView has history in that direction, and
                // the helpers further require a network connection.
                if (canGoBack()) {
                    goBackIfPossible();
                }
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoForward()) {
                    goForwardIfPossible();
                }
            }
        });
        // Error layout that onPageFinished shows in place of the WebView when loadFailed is set.
        failedLayout = (LinearLayout) view.findViewById(R.id.web_failed_load);
        failedImage = (ImageView) view.findViewById(R.id.web_failed_iamge);
    }


    /**
     * Picks the back and forward drawables from whether the WebView can currently move that way;
     * called after each finished or failed load.
     */
    private void updateNavigationIcons() {
        if (canGoBack()) {
            backButton.setImageResource(R.drawable.ksc_llq_back_n);
        } else {
            backButton.setImageResource(R.drawable.ksc_llq_back_y);
        }
        if (canGoForward()) {
            goButton.setImageResource(R.drawable.ksc_llq_go_n);
        } else {
            goButton.setImageResource(R.drawable.ksc_llq_go_y);
        }
    }

    /**
     * Runs its body at most once per created view: with visibleToUser true and viewCreated true it
     * clears viewCreated first, so a later visibility change re-enters, sees false and skips.
     */
    public void loadWebIfReady() {
        if (visibleToUser && viewCreated) {
            viewCreated = false;
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Network images stay blocked until progress reaches 90 or the page finishes, where
            // the block is lifted again.
            webView.getSettings().setBlockNetworkImage(true);
            final WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            enableThirdPartyCookies();
            allowMixedContent();
            chromeClient = new CustomWebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }

                // 文件选择回调
                public void openFileChooser(ValueCallback<Uri> uploadFile) {
                    // Legacy file-chooser overloads chain to the three-argument form; they carry
                    // no override annotation because WebChromeClient has no such public methods to
                    // override.
                    openFileChooser(uploadFile, null);
                }

                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                    openFileChooser(uploadFile, acceptType, null);
                }

                public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                    // The capture argument is dropped; only the single-Uri callback and the accept
                    // type reach the fragment's chooser.
                    HomeWebFragment.this.openFileChooser(uploadFile, null, acceptType);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    // Only the first accept type is forwarded; with none an empty string is passed
                    // instead.
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    if (acceptTypes != null && acceptTypes.length > 0) {
                        HomeWebFragment.this.openFileChooser(null, filePathCallback, acceptTypes[0]);
                    } else {
                        HomeWebFragment.this.openFileChooser(null, filePathCallback, "");
                    }
                    // Returning true tells the WebView the app will answer filePathCallback
                    // itself, here from onActivityResult.
                    return true;
                }
            };
            webView.setWebChromeClient(chromeClient);
            this.webView.setWebViewClient(new CustomWebViewClient());
            String userAgent = webView.getSettings().getUserAgentString();
            // The user agent is extended with app-specific data before any page is loaded, so the
            // first request already carries it.
            String newUserAgent = BroadcastActions.appendUserAgent(getActivity(), userAgent);
            webView.getSettings().setUserAgentString(newUserAgent);
            // 启用javascript
            settings.setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setDownloadListener(new ExternalDownloadListener());
            // With an empty start URL the WebView is configured but nothing is loaded.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Third-party cookie acceptance per WebView exists only from Lollipop on; older versions keep
     * their default.
     */
    public final void enableThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Lets HTTPS pages load some HTTP subresources; the mode setting exists only from API 21.
     */
    private void allowMixedContent() {
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Exactly one of uploadFile or filePathCallback is non-null per call; an older pending
     * callback is answered with null first so the page does not wait for it forever.
     */
    protected void openFileChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> filePathCallback, String acceptType) {
        try {
            if (this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathCallback = uploadFile;
            if (this.filePathCallbacks != null) {
                this.filePathCallbacks.onReceiveValue(null);
            }
            this.filePathCallbacks = filePathCallback;
            Bundle params = new Bundle();
            // Starts the picker by class name with empty params; the acceptType argument is not
            // passed on to it.
            ActivityLauncher.startActivityForResult(getActivity(), "com.aldatro.bus.base.ui.activity.SelectPicPopupWindow", params, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** The picker's answer goes to the page's file input that asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class; for ours the result, possibly null on
        // cancel, is handed to both callbacks.
        if (requestCode == this.requestCode) {
            SelectPicPopupWindow.answerFileInput(data, filePathCallback, filePathCallbacks);
            // Clearing both callbacks stops a later chooser call from answering this request a
            // second time.
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

    /**
     * Always reports the press as handled: goes back in page history when possible and online,
     * otherwise finishes the hosting activity.
     */
    private boolean onBackPressed() {
        if (canGoBack() && NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
        return true;
    }

    private boolean canGoBack() {
        return webView == null ? false : webView.canGoBack();
    }

    private void goBackIfPossible() {
        // Offline, back navigation is skipped silently, so cached history pages are not shown
        // without a connection.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goBack();
        }
    }

    private boolean canGoForward() {
        return webView == null ? false : webView.canGoForward();
    }

    private void goForwardIfPossible() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goForward();
        }
    }


    public boolean isCustomViewShowing() {
        return this.customView != null;
    }

    /**
     * Relies on chromeClient having been created by loadWebIfReady.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /**
     * Shows full-screen video in a black container on the activity's decor view, supplies the
     * video loading view and drives the progress bar.
     */
    public class CustomWebChromeClient extends WebChromeClient {
        private Bitmap defaultPoster;
        private View loadingView;

        @Override
        public void onShowCustomView(View view,
                                     final CustomViewCallback callback) {// 播放网络视频时全屏会被调用的方法
            // Entering video full screen forces landscape and the fullscreen window flag before
            // swapping the WebView for the video view.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            webView.setVisibility(View.GONE);
            // While one custom view is already shown, a new request is refused by calling its
            // callback straight away.
            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                customView = view;
                customViewCallback = callback;
                // The container is created and attached to the decor view once, then reused and
                // hidden between videos.
                if (customViewContainer == null) {
                    FrameLayout decor = (FrameLayout) getActivity().getWindow()
                            .getDecorView();
                    customViewContainer = new FrameLayout(getActivity());
                    customViewContainer.setBackgroundColor(Color.BLACK);
                    decor.addView(customViewContainer);
                }
                customViewContainer.addView(customView);
                customViewContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onHideCustomView() {
            // Nothing to undo when no video is shown, so orientation and flags stay unchanged.
            if (customView == null)
                return;
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            if (customViewContainer != null && customView != null) {
                customViewContainer.removeView(customView);
                customView = null;
            }
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.GONE);
            }
            // Notifies the WebView that the custom view is gone; the callback field is not cleared
            // here.
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public View getVideoLoadingProgressView() {// 视频加载时进程loading
            // The loading view is inflated once and returned on every later call.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                loadingView = inflater.inflate(R.layout.loading, null);
            }
            return loadingView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // From 90 the bar is hidden 200 ms later; onPageStarted shows it again for the next
            // load.
            if (newProgress >= 90) {
                // 200ms后隐藏进度条
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);

                    }
                }, 200);
                if (webView != null && webView.getSettings() != null) {
                    webView.getSettings().setBlockNetworkImage(false);
                }
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the load and clears the view; the error layout itself is shown later by
            // onPageFinished.
            view.stopLoading();
            view.clearView();
            // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME; such errors do not set loadFailed, so
            // links with app schemes do not bring up the error layout.
            if (-10 != errorCode) {
                loadFailed = true;
            }
            updateNavigationIcons();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the fragment is detached every navigation is cancelled by returning true.
            if (isAdded()) {
                allowMixedContent();
                // Any non-empty URL not starting with http or ftp is sent to other apps as a VIEW
                // intent and kept out of the WebView; failures to start it are only logged.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    //跳app内部
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Returning false lets the WebView load the URL; openapp URLs are not recorded as
                // the refresh target.
                if (!url.startsWith("openapp")) {
                    currentUrl = url;
                }
                return false;
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isAdded()) {
                // currentUrl is updated only by successful loads, so after a failure refresh
                // retries the URL set when navigation began.
                if (!loadFailed && !url.startsWith("openapp")) {
                    currentUrl = url;
                    loadFailed = false;
                }
                webView.requestFocus();
                webView.postInvalidate();
                webView.getSettings().setBlockNetworkImage(false);
                // On failure the WebView is hidden and the error image follows the current
                // night-mode theme.
                if (loadFailed) {
                    failedLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    if (ThemeHelper.isNightMode()) {
                        failedImage.setImageResource(R.drawable.no_network_night);
                    } else {
                        failedImage.setImageResource(R.drawable.no_network);
                    }
                } else {
                    webView.setVisibility(View.VISIBLE);
                    failedLayout.setVisibility(View.GONE);
                }
                updateNavigationIcons();
                super.onPageFinished(view, url);
            }

        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load rather than proceeding.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Resets the failure flag per load, so one failure does not mark the following page as
            // failed.
            loadFailed = false;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Downloads are not handled in the WebView; the URL is passed to another app through a VIEW
     * intent.
     */
    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                // Reached when no app can take the intent or starting it throws; the user sees a
                // short toast.
                ToastUtils.showShortToast(getActivity(), "无可用浏览器，请下载后重试");
                e.printStackTrace();
            }
        }
    }

}
