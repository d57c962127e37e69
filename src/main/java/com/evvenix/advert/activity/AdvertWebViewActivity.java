/*
 * Shows an advert page in a WebView. The title comes from the intent or from the page, a loading
 * dialog covers each page load, and an error page from the app's assets replaces the view after a
 * load error. Links with schemes other than http or ftp are handed to other apps. Downloads ending
 * in .apk are reported to the app's message handler, and other downloads open in a browser. Page
 * file inputs go through FileChooserChromeClient to openFileChooser, which stores the page's
 * callback and starts a system chooser. onActivityResult then answers that callback and clears it.
 */
package com.evvenix.advert.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenix.advert.R;
import com.evvenix.base.AppManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.AssetCopier;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.LoadingDialog;
import com.evvenix.utils.ToastUtils;

import java.lang.reflect.Field;

public class AdvertWebViewActivity extends BaseActivity {


    private WebView webView;
    private LoadingDialog loadingHelper;

    /**
     * webUrl is the page requested by the intent, and currentUrl is the last page that finished
     * loading.
     */
    private String webUrl, currentUrl;
    private String pageTitle;
    private String type;
    private String extraInfo;
    private String virtualUserId = "";

    private static final String MAIN_ACTIVITY_CLASS = "com.evvenix.corelib.ui.MainActivity";

    private static final String TAB_HOST_ACTIVITY_CLASS = "com.evvenix.lol.ui.TabHostActivity";
    private static final String GAME_TAG = "lol";
    private static final String APK_SUFFIX = ".apk";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras bundle is used without a null check, so the starting intent is expected to
        // carry extras.
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            webUrl = b.getString("VIEWTEMPLET_PARAM_WEBURL");
            pageTitle = b.getString("VIEWTEMPLET_PARAM_TITLE");

            type = b.getString("type");
        }

        // pageTitle may be null here, in which case onReceivedTitle uses the page's own title
        // later.
        setTitle(pageTitle);

        setContentView(R.layout.activity_webview);

        setActionBar();

        disablePermanentMenuKey();

        // initViews already starts loading webUrl, so webUrl has to be read from the intent before
        // this call.
        initViews();

        // Starts equal to webUrl and is replaced by each URL passed to onPageFinished.
        currentUrl = webUrl;
    }


    private void initViews() {
        this.webView = (WebView) this.findViewById(R.id.webview);
        loadingHelper = new LoadingDialog(AdvertWebViewActivity.this);

        configureWebView();
    }

    @SuppressWarnings("deprecation")
    private void configureWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Pages load without the cache, and network images stay blocked until onPageFinished
        // unblocks them.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        // If creating the chrome client throws, the page still loads, but without file chooser or
        // title handling.
        try {
            mWebChromeClient = new FileChooserChromeClient();
            webView.setWebChromeClient(mWebChromeClient);
        } catch (Exception e) {
        }
        webView.setWebViewClient(new AdvertWebViewClient());

        // The WebView's default agent string is extended through BroadcastActions.appendUserAgent
        // before any page loads.
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(BroadcastActions.appendUserAgent(this, userAgent));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setDownloadListener(new DownloadStartListener());
        // Comes after the clients, settings and download listener are set, so the first load
        // already uses them.
        webView.loadUrl(webUrl);
    }


    /**
     * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey field to false. The
     * platform then treats the device as having no hardware menu key, which makes the action bar
     * show an overflow menu. Any reflection failure is only printed.
     */
    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed and the WebView is destroyed before super.onDestroy. The field
        // is then nulled.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a result with request code 801, the page's jsLoginCallback function runs only if the
        // user provider reports a logged-in user.
        if (requestCode == 801) {
            if (AppManager.getInstance().getUserProvider().isLoggedIn()) {
                webView.loadUrl("javascript:jsLoginCallback()");
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK but null data, the pending callback is neither answered nor
                // cleared here. The next openFileChooser call answers it with null.
                if (data != null) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(data.getData());
                        mUploadMessage = null;
                    } else if (mUploadMessageArray != null) {
                        Uri[] uri;
                        try {
                            // If the data string cannot be parsed, the array callback receives
                            // null instead of an array.
                            uri = new Uri[]{Uri.parse(data.getDataString())};
                        } catch (Exception e) {
                            uri = null;
                        }
                        mUploadMessageArray.onReceiveValue(uri);
                        mUploadMessageArray = null;
                    }
                }
            } else {
                // On cancel or any other non-OK result, the pending callback gets null so the
                // page's file input is released.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else if (mUploadMessageArray != null) {
                    mUploadMessageArray.onReceiveValue(null);
                    mUploadMessageArray = null;
                }
            }
        }
    }

    /**
     * 重写WebChromeClient对file类型input标签的处理
     */
    public class FileChooserChromeClient extends WebChromeClient {
        /**
         * None of these overloads override WebChromeClient methods. They all funnel into the
         * three-argument openChooser, which drops capture and passes only the single-Uri callback
         * with no array callback.
         */
        public void openChooser(ValueCallback<Uri> uploadMsg) {
            openChooser(uploadMsg, null);
        }

        public void openChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType) {
            openChooser(uploadMsg, acceptType, null);
        }

        public void openChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
            AdvertWebViewActivity.this.openFileChooser(uploadMsg, null, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openChooser(uploadMsg, acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openChooser(uploadMsg, acceptType, capture);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            if (acceptTypes != null && acceptTypes.length > 0)
                AdvertWebViewActivity.this.openFileChooser(null, filePathCallback, acceptTypes[0]);
            else
                AdvertWebViewActivity.this.openFileChooser(null, filePathCallback, "");

            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title from the intent wins, and the page's title is applied only when the intent
            // gave none.
            if (TextUtils.isEmpty(pageTitle)) {
                setTitle(title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Only URLs ending exactly in lowercase ".apk" go to reportDownload. For example,
            // "x.APK" or "x.apk?v=2" are opened in a browser instead.
            if (!TextUtils.isEmpty(url) && url.endsWith(APK_SUFFIX)) {
                AppManager.getInstance().getMessageHandler().reportDownload(AdvertWebViewActivity.this, url, "");
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showShortToast(AdvertWebViewActivity.this, "无可用浏览器，请下载后重试");
                    e.printStackTrace();
                }
            }
        }

    }

    class AdvertWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Stops and blanks the view, then posts what=1 so the handler loads the asset error
            // page.
            view.stopLoading();
            view.clearView();
            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            messageHandler.sendMessage(msg);

        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            // While the activity is finishing, every URL is reported as handled, so the WebView
            // loads nothing further.
            if (!isFinishing()) {
                // Empty URLs and URLs starting with http or ftp return false and load in this
                // WebView. Any other scheme, such as "tel:123", is sent out as a browsable intent.
                if (!TextUtils.isEmpty(url)
                        && !(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // With component and selector cleared, the intent is resolved only by its
                        // data and category.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        ret = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If no app accepts the link, returning false lets the WebView try to load
                        // it itself.
                        ret = false;
                    }
                } else {
                    ret = false;
                }
            }
            return ret;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Callbacks that arrive while the activity is finishing are ignored, so neither the
            // dialog nor the image blocking is changed then.
            if (!isFinishing()) {
                currentUrl = url;
                webView.requestFocus();
                webView.postInvalidate();
                // Lifts the image blocking set in configureWebView now that the page has finished.
                webView.getSettings().setBlockNetworkImage(false);
                loadingHelper.dismiss();

                super.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load, so the page is not shown.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown on every page start and dismissed in onPageFinished.
            loadingHelper.show();
            super.onPageStarted(view, url, favicon);
        }
    };

    /**
     * Created with no looper argument, so it runs on the thread that builds the activity. what=1
     * loads error.html from assets as the page, and what=3 sets the title from msg.obj.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String errorPage = AssetCopier.readAsset(AdvertWebViewActivity.this, "error.html");
                    webView.loadData(errorPage, "text/html", "utf-8");
                    break;
                case 3:
                    AdvertWebViewActivity.this.setTitle((CharSequence) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    private FileChooserChromeClient mWebChromeClient;

    /**
     * After each openFileChooser call at most one of these is non-null. The single-Uri form
     * receives one Uri, and the array form receives a Uri array.
     */
    protected ValueCallback<Uri> mUploadMessage;
    protected ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Request code that onActivityResult matches to route chooser results back to the pending
     * callback.
     */
    protected int FILE_CHOOSER_REQUEST_CODE = 51426;
    protected String defaultAcceptType = "*/*";

    @SuppressLint("NewApi")
    protected void openFileChooser(ValueCallback<Uri> uploadMsg,
                                   ValueCallback<Uri[]> filePathCallback, String acceptType) {
        try {
            // Any callback still pending from an earlier chooser is answered with null before it
            // is replaced.
            if (this.mUploadMessage != null) {
                this.mUploadMessage.onReceiveValue(null);
            }
            this.mUploadMessage = uploadMsg;

            if (this.mUploadMessageArray != null) {
                this.mUploadMessageArray.onReceiveValue(null);
            }

            this.mUploadMessageArray = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                intent.setType("*/*");
            } else {
                intent.setType(acceptType);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_REQUEST_CODE);
            } else {
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        FILE_CHOOSER_REQUEST_CODE);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
