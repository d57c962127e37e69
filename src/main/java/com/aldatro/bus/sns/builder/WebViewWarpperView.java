/*
 * Builds and drives the article area of a news detail page. The controller's constructor builds a
 * vertical LinearLayout holding a WebView; later, onBind sends the bound item's id to DynamicDao.
 * DynamicDao reports back to this controller's onSuccess and onError. A good reply replaces the
 * bound data and then either loads the original page or renders a small HTML page from title,
 * source and content. The host forwards pause, resume and release to the WebView; release destroys
 * it, after which showContent does nothing.
 */
package com.aldatro.bus.sns.builder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.AdvertDataListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.utils.ActivityLauncher;
import com.evvenix.utils.ToastUtils;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.bean.DynamicBaseBean;
import com.aldatro.bus.sns.bean.DynamicListBean;
import com.aldatro.bus.sns.dao.DynamicDao;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemHolder;
import com.aldatro.bus.sns.ui.view.pullToRefresh.ItemWarpperView;

/**
 * WebView warpper: the article part of a news detail page.
 */
public class WebViewWarpperView extends ItemWarpperView {

    public WebViewWarpperView(Context context) {
        super(context);
    }

    public WebViewWarpperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWarpperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Told when the article starts loading and when its detail has come back from the server.
     */
    public interface ContentLoadListener {
        /**
         * Called from onBind just before the request goes out, and only when the bound item has an
         * id.
         */
        void onLoadStarted();

        /**
         * Called after the WebView has received the content, with the server's fuller copy of the
         * post rather than the item first bound.
         */
        void onContentLoaded(DynamicListBean.DataBean bean);
    }

    /**
     * Loads the post's detail (request 109) and shows the article in a WebView: the original page
     * (redirect_url) when the post asks for it (origin_url_show 1), else its title and content.
     */
    public static class WebContentController extends ItemHolder implements AdvertDataListener {
        /**
         * Passed both to getNewsDetail and to onDestroy, which ties the request to its cleanup in
         * onUnbind.
         */
        private static final String TAG = "WebContentController";
        /**
         * The request code sent with the detail call; onSuccess ignores replies that carry any
         * other code.
         */
        private static final int REQUEST_DETAIL = 109;

        private Context context;
        private LinearLayout contentView;
        private WebView webView;
        private DynamicDao dynamicDao;
        private DynamicListBean.DataBean dataBean;
        private ContentLoadListener loadListener;

        /**
         * The DAO is created per controller and reports back to it, and the views are built right
         * away, so getContentView works before any bind.
         */
        public WebContentController(Context context) {
            this.context = context;
            this.dynamicDao = new DynamicDao();
            this.dynamicDao.setListener(this);
            initView();
        }

        @Override
        public void initView() {
            contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            webView = new WebView(context);
            webView.setId(R.id.news_detail_webview);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Links of the article open inside the page.
            webView.setWebViewClient(new WebViewClient());
            contentView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public void setLoadListener(ContentLoadListener loadListener) {
            this.loadListener = loadListener;
        }

        public View getContentView() {
            return contentView;
        }

        @Override
        public void onBind() {
            // data comes from ItemHolder. A null item or one with no id returns early: no request
            // is sent, no start event fires and the WebView keeps what it shows.
            dataBean = (DynamicListBean.DataBean) data;
            if (dataBean == null || TextUtils.isEmpty(dataBean.getId())) {
                return;
            }
            if (loadListener != null) {
                loadListener.onLoadStarted();
            }
            dynamicDao.getNewsDetail(REQUEST_DETAIL, TAG, dataBean.getId(), false);
        }

        @Override
        public void onUnbind() {
            // Ends this controller's DAO work under TAG. The WebView is kept, so a later onBind
            // can load into it again.
            if (dynamicDao != null) {
                dynamicDao.onDestroy(TAG);
            }
        }

        @Override
        public void pause() {
            // Both pause and resume skip silently once release has set the WebView to null.
            if (webView != null) {
                webView.onPause();
            }
        }

        @Override
        public void resume() {
            if (webView != null) {
                webView.onResume();
            }
        }

        @Override
        public void release() {
            if (webView != null) {
                // The view is detached from its parent before destroy, and nulling the field turns
                // later calls into no-ops.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
        }

        private void showContent(DynamicListBean.DataBean bean) {
            if (webView == null) {
                return;
            }
            // For example, when isOriginUrlShow is true and redirect_url is set, that page loads.
            // When it is true with an empty redirect_url, or when it is false, the built HTML is
            // shown.
            if (bean.isOriginUrlShow() && !TextUtils.isEmpty(bean.getRedirect_url())) {
                webView.loadUrl(bean.getRedirect_url());
            } else {
                StringBuilder html = new StringBuilder();
                html.append("<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>");
                if (!TextUtils.isEmpty(bean.getTitle())) {
                    // Title and source are escaped as text, while content goes in as it is, so
                    // markup inside content renders as HTML.
                    html.append("<h2>").append(TextUtils.htmlEncode(bean.getTitle())).append("</h2>");
                }
                if (!TextUtils.isEmpty(bean.getSource())) {
                    html.append("<p>").append(TextUtils.htmlEncode(bean.getSource())).append("</p>");
                }
                if (!TextUtils.isEmpty(bean.getContent())) {
                    html.append("<div>").append(bean.getContent()).append("</div>");
                }
                html.append("</body></html>");
                webView.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
            }
        }

        @Override
        public void onStart(int requestCode) {
        }

        @Override
        public void onSuccess(int requestCode, BaseBean object) {
            if (requestCode != REQUEST_DETAIL) {
                return;
            }
            // A reply with a null bean or null data is dropped: the page keeps its content and
            // onContentLoaded is not called.
            DynamicBaseBean bean = (DynamicBaseBean) object;
            if (bean != null && bean.getData() != null) {
                dataBean = bean.getData();
                data = dataBean;
                showContent(dataBean);
                if (loadListener != null) {
                    loadListener.onContentLoaded(dataBean);
                }
            }
        }

        @Override
        public void onError(VolleyError error, int requestCode) {
            // Every error, whatever its request code, shows the failed state on the refresh view
            // when one is attached.
            if (getRefreshView() != null) {
                getRefreshView().onLoadFailed(true, true);
            }
            // As on the other detail parts, a post the server no longer has closes the page.
            if (error != null && "603".equals(error.getmErrorCode())) {
                ToastUtils.showShortToast(context, context.getString(R.string.dynamic_not_exist));
                // context is cast to Activity here, so this branch needs the controller to have
                // been created with an Activity context.
                ActivityLauncher.finishActivity((Activity) context);
            }
        }
    }
}
