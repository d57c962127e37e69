/*
 * Shows one web page inside a fragment, with a progress bar and an error panel that can replace
 * the page. onCreate reads the page url from the arguments and builds both webview clients before
 * any view exists. onViewCreated then finds the views and either shows the offline panel or
 * configures the webview and starts loading. The clients share the fragment's view fields: the
 * progress bar tracks loading, network images stay blocked until a page finishes, and a main-frame
 * load error swaps the webview for the error panel. onDestroy releases the webview.
 */
package com.aldatro.bus.base.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evvenix.ui.BaseFragment;
import com.evvenix.utils.EmptyViewUtils;
import com.evvenix.utils.NetworkUtils;
import com.aldatro.bus.base.R;

public class WebViewBusFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private WebViewClient webViewClient;
    private WebChromeClient webChromeClient;
    private Activity activity;
    private String url;
    private LinearLayout errorLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // activity is cached because setupWebView and the client callbacks use it to build empty
        // views and to check whether the host is finishing.
        activity = getActivity();
        loadArguments();
        // The clients must exist before onViewCreated runs, since setupWebView attaches them;
        // creating them here keeps that order.
        initClients();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bus_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.bus_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.bus_webview_progress);
        errorLayout = (LinearLayout) view.findViewById(R.id.webview_error_layout);

        // Runs only after all three views are found, because both branches of setupWebView touch
        // them.
        setupWebView();
    }

    // read the page url from the fragment arguments
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // url stays null if the key is missing, and setupWebView then configures the webview
            // but loads nothing.
            url = bundle.getString("VIEWTEMPLET_PARAM_WEBURL");
        }
    }

    /**
     * shows an error view when offline, otherwise configures the webview and loads the url
     */
    private void setupWebView() {

        // Connectivity is checked once, when the view is created; a connection that returns later
        // does not reload the page.
        if (!NetworkUtils.isNetworkAvailable(activity)){
            int iconId = R.drawable.empty_icon_6;
            String message = "网络不给力，请稍候重试";
            View emptyView = EmptyViewUtils.createEmptyView(activity, iconId, message);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            // Clearing first keeps a single empty view in the panel even if this runs again on the
            // same layout.
            errorLayout.removeAllViews();
            errorLayout.addView(emptyView);
        }else {

            WebSettings settings = webView.getSettings();
            // Network images are held back until onPageFinished lifts the block, so the page text
            // can render first.
            settings.setBlockNetworkImage(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            // load webview client and chrome client
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            // An empty or null url leaves the webview blank and shows no error panel.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }


        }

    }

    // init webView clients
    private void initClients() {

        webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Navigation is skipped once the activity is finishing or the fragment is
                // detached; returning true either way means the webview never follows the link by
                // itself.
                if (!activity.isFinishing() && isAdded() && webView != null) {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Lifts the image block set in setupWebView; this runs after every finished page,
                // not only the first.
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of sub-resources such as images or scripts are ignored; only a
                // main-frame failure replaces the page with the error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                int iconId = R.drawable.empty_icon_9;
                String message = "加载失败，请稍候重试";
                View emptyView = EmptyViewUtils.createEmptyView(activity, iconId, message);
                errorLayout.setVisibility(View.VISIBLE);
                errorLayout.removeAllViews();
                errorLayout.addView(emptyView);
            }
        };
        webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The webview's progress value is passed straight to the bar.
                progressBar.setProgress(newProgress);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is null when the view was never created, for example if the fragment is
        // destroyed before onViewCreated.
        if (webView != null) {
            webView.destroy();
        }
    }
}
