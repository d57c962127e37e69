/*
 * Hosts a web shop page in a WebView inside a fragment. onCreate sets the start address,
 * onCreateView binds the views and configures the WebView, and onViewCreated loads the address, so
 * setup always comes before the first load. ShopWebViewClient handles page events: it tracks
 * loadError and currentUrl and switches between the page and a failure layout. ShopChromeClient
 * drives the progress bar, full-screen video and file pickers. File uploads keep the page's
 * callbacks in fields until onActivityResult passes the picker's answer back and clears them, and
 * lifecycle and hidden-state changes pause, resume or release the WebView.
 */
package com.aldatro.fragment;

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
import android.view.animation.Animation;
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
import android.widget.TextView;

import com.evvenix.base.ThemeHelper;
import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.ToastUtils;
import com.effects.animation.core.MoveAnimations;
import com.aldatro.R;
import com.aldatro.bus.base.ui.activity.SelectPicPopupWindow;
import com.aldatro.bus.sns.dynamic.LinkShareController;



public class ShopFragment extends BaseFragment {

    /**
     * Address loaded once the view exists; onViewCreated skips loading when it is empty.
     */
    private String homeUrl = "";
    /**
     * Last address accepted for navigation or finished without an error.
     */
    private String currentUrl = "";
    /**
     * Cleared in onPageStarted and set by onReceivedError, so an error during a load is still set
     * when onPageFinished reads it to pick the page or the failure layout.
     */
    private boolean loadError = false;

    private WebView webView;
    private View backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private ShopChromeClient chromeClient;
    /**
     * View the page is showing in full screen; non-null means full screen is active, which
     * isCustomViewShowing reports.
     */
    private View customView;
    /**
     * Black FrameLayout created and added to the window decor the first time full screen is shown,
     * then reused.
     */
    private ViewGroup customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending upload callbacks: the single-Uri one from the openFileChooser overloads and the
     * array one from onShowFileChooser; each is answered or cleared before it is replaced.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathArrayCallback;
    /**
     * Tag on the picker launch, matched in onActivityResult to recognise the picker's answer.
     */
    protected int requestCode = 51426;
    private LinkShareController snsHelper;
    private LinearLayout failedLoadLayout;
    private ImageView failedLoadImage;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeUrl = "http://www.baidu.com";
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Every fragment transition uses the same move animation; transit and nextAnim are
        // ignored.
        return MoveAnimations.move(3, enter, 500L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        // Views must be bound first because initWebView reads the webView field.
        bindViews(rootView);
        initWebView();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(homeUrl)) {
            webView.loadUrl(homeUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setWebViewActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while the fragment is hidden, so the WebView resumes only when it is
        // visible; onHiddenChanged handles later show and hide switches.
        if (!isHidden()) {
            setWebViewActive(true);
        }
    }

    @Override
    public void onDestroy() {
        // The field is set to null after destroy, so later calls that null-check webView, such as
        // canGoBack and setWebViewActive, do nothing.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setWebViewActive(!hidden);
    }

    private void bindViews(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.webView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_webview);
        backButton = rootView.findViewById(R.id.back_button);
        titleView = (TextView) rootView.findViewById(R.id.title);
        // The back button only steps back through the page history, and goBackPage adds a network
        // check; it never leaves the fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoBack()) {
                    goBackPage();
                }
            }
        });
        failedLoadLayout = (LinearLayout) rootView.findViewById(R.id.web_failed_load);
        failedLoadImage = (ImageView) rootView.findViewById(R.id.web_failed_iamge);
    }

    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Network images stay blocked until progress reaches 90 or the page finishes, so the page
        // loads without them at first.
        webView.getSettings().setBlockNetworkImage(true);

        WebSettings webSettings = webView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // Both helpers act only on Lollipop and later, where these CookieManager and WebSettings
        // methods exist.
        enableThirdPartyCookies();
        enableMixedContent();
        chromeClient = new ShopChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // These overloads have no @Override because WebChromeClient does not declare them;
            // each funnels into the fragment's openFileChooser with the single-Uri callback, and
            // the three-argument form drops capture.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                openFileChooser(valueCallback, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                ShopFragment.this.openFileChooser(valueCallback, null, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the first accept type is forwarded, or an empty string when there are none;
                // returning true tells WebView that filePathCallback will be answered.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null && acceptTypes.length > 0) {
                    ShopFragment.this.openFileChooser(null, filePathCallback, acceptTypes[0]);
                } else {
                    ShopFragment.this.openFileChooser(null, filePathCallback, "");
                }
                return true;
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new ShopWebViewClient());

        String defaultAgentString = webView.getSettings().getUserAgentString();
        // The app's own marker is appended to the default agent, so pages still see the stock
        // WebView agent.
        webView.getSettings().setUserAgentString(BroadcastActions.appendUserAgent(getActivity(), defaultAgentString));

        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Downloads are not handled in the WebView but passed to ExternalDownloadListener.
        webView.setDownloadListener(new ExternalDownloadListener());
    }

    /**
     * The null checks let this be called safely after onDestroy has released the WebView.
     */
    public void setWebViewActive(boolean active) {
        if (active) {
            if (webView != null) {
                webView.onResume();
            }
        } else {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    private final void enableThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    private void enableMixedContent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings()
                    .setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * A callback that is still pending is first answered with null, so the page is released from
     * its earlier request before the new pair is stored. The picker activity is then started by
     * class name. Any failure in this is caught and only logged.
     */
    protected void openFileChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles, String acceptType) {
        try {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = uploadFile;
            if (filePathArrayCallback != null) {
                filePathArrayCallback.onReceiveValue(null);
            }
            filePathArrayCallback = uploadFiles;
            ActivityLauncher.startActivityForResult(getActivity(), "com.aldatro.bus.base.ui.activity.SelectPicPopupWindow",
                    new Bundle(), requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** The picker's answer goes to the page's file input that asked for it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fields are cleared after the answer, so the next openFileChooser does not answer
        // them a second time with null.
        if (requestCode == this.requestCode) {
            SelectPicPopupWindow.answerFileInput(data, filePathCallback, filePathArrayCallback);
            filePathCallback = null;
            filePathArrayCallback = null;
        }
    }

    private boolean handleBack() {
        if (canGoBack() && NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Returns false once the WebView has been released, so callers may use it after onDestroy.
     */
    private boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * With no network this does nothing, so the back button has no effect offline.
     */
    private void goBackPage() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goBack();
        }
    }

    private boolean canGoForward() {
        if (webView == null) {
            return false;
        }
        return webView.canGoForward();
    }

    private void goForwardPage() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            webView.goForward();
        }
    }

    public boolean isCustomViewShowing() {
        return this.customView != null;
    }

    /**
     * Delegates to the chrome client, which returns at once when nothing is in full screen.
     */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }


    /**
     * Shares customView, customViewContainer and customViewCallback with the fragment, so
     * isCustomViewShowing sees its state.
     */
    public class ShopChromeClient extends WebChromeClient {
        private Bitmap videoPoster;
        private View loadingView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Landscape and full-screen flags are applied before the check for an existing custom
            // view.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            webView.setVisibility(View.GONE);

            // When a custom view is already shown, the new one is refused by calling its
            // callback's onCustomViewHidden at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            customView = view;
            customViewCallback = callback;
            if (customViewContainer == null) {
                FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
                customViewContainer = new FrameLayout(getActivity());
                customViewContainer.setBackgroundColor(Color.BLACK);
                // Adding the container to the decor view places the video above the whole activity
                // window, not just the fragment's area.
                decor.addView(customViewContainer);
            }
            customViewContainer.addView(customView);
            customViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // The early return makes a second hide, or a hide with nothing shown, do nothing.
            if (customView == null) {
                return;
            }
            // Orientation is set to portrait rather than restored to whatever it was before full
            // screen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            customView.setVisibility(View.GONE);
            if (customViewContainer != null && customView != null) {
                customViewContainer.removeView(customView);
                customView = null;
            }
            if (customViewContainer != null) {
                customViewContainer.setVisibility(View.GONE);
            }
            if (customViewCallback != null) {
                // Telling WebView the view is hidden lets the page leave its full-screen state.
                customViewCallback.onCustomViewHidden();
            }
            webView.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The loading view is inflated once on first request and reused afterwards.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                loadingView = inflater.inflate(R.layout.loading, null);
            }
            return loadingView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // At a reported progress of 95, for example, images are unblocked before
            // onPageFinished runs.
            if (newProgress >= 90 && webView != null && webView.getSettings() != null) {
                webView.getSettings().setBlockNetworkImage(false);
            }
        }
    }

    private class ExternalDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                // The address goes to any activity that can view it; when none can, startActivity
                // throws and a short toast is shown instead.
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse(url));
                startActivity(viewIntent);
            } catch (Exception e) {
                ToastUtils.showShortToast(getActivity(), "无可用浏览器，请下载后重试");
                e.printStackTrace();
            }
        }
    }

    private class ShopWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failing page is stopped and cleared so WebView's own error page does not stay on
            // screen; onPageFinished then shows the failure layout.
            view.stopLoading();
            view.clearView();
            // Unsupported-scheme errors are not treated as a failed load
            if (-10 != errorCode) {
                loadError = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the fragment is detached, every navigation is consumed and dropped.
            if (!isAdded()) {
                return true;
            }
            enableMixedContent();

            // An address whose scheme is not http, https or ftp is handed to another app as a
            // browsable intent and never loads here; for example, a mailto link leaves the WebView
            // while an https address loads. The address is consumed even when the launch fails.
            if (!TextUtils.isEmpty(url)
                    && (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp"))) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            if (url.startsWith("openapp")) {
                return false;
            }
            currentUrl = url;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isAdded()) {
                return;
            }
            // The back button shows only while the page has history to go back to.
            if (canGoBack()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            if (!loadError && !url.startsWith("openapp")) {
                currentUrl = url;
                loadError = false;
            }
            webView.requestFocus();
            webView.postInvalidate();
            // Images are unblocked at finish whatever progress was last reported.
            webView.getSettings().setBlockNetworkImage(false);
            // On a failed load the page is hidden behind the failure layout, whose image follows
            // the night-mode setting.
            if (loadError) {
                failedLoadLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                if(ThemeHelper.isNightMode()) {
                    failedLoadImage.setImageResource(R.drawable.no_network_night);
                } else {
                    failedLoadImage.setImageResource(R.drawable.no_network);
                }
            } else {
                webView.setVisibility(View.VISIBLE);
                failedLoadLayout.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes WebView refuse the load instead of going on, so a page with a
            // certificate error is never shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing the flag here means an error counts only for the load in which it happened.
            loadError = false;
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
