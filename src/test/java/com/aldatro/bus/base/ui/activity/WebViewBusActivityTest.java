/*
 * Checks the fragment-hosted web screen. An intent with URL and title extras opens
 * WebViewBusActivity, whose action bar must show the title and whose WebView must load the URL
 * unchanged. Error reports are then passed straight into the WebView's client through the
 * request-based onReceivedError, first for a sub-resource and then for the main frame. Only the
 * main-document failure may hide the WebView and fill the error layout with one empty view that
 * carries the failure message.
 */
package com.aldatro.bus.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldatro.bus.base.R;
import com.evvenix.base.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewBusActivityTest {

    private static final String PAGE = "http://127.0.0.1:8765/pages/notice.html";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
    }

    /** The request for a page's main document, or for one of its parts. */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // Only the URL and the main-frame flag vary; the request is always a plain GET with no
        // redirect, no gesture and no headers.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void loadsTheUrlInItsFragmentAndShowsTheEmptyViewWhenLoadingFails() {
        Intent intent = new Intent(app, WebViewBusActivity.class)
                .putExtra("VIEWTEMPLET_PARAM_WEBURL", PAGE)
                .putExtra("VIEWTEMPLET_PARAM_TITLE", "Notice");
        WebViewBusActivity activity = Robolectric.buildActivity(WebViewBusActivity.class, intent).setup().get();

        assertEquals("Notice", activity.getSupportActionBar().getTitle().toString());
        WebView webView = activity.findViewById(R.id.bus_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP, paired here with the matching network error
        // text.
        WebResourceError unresolved = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        // a picture that fails leaves the page shown
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(PAGE + "logo.png", false), unresolved);
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The checks follow the call with no looper idling, so the test expects the views to
        // change inside the callback itself.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(PAGE, true), unresolved);

        assertEquals(View.GONE, webView.getVisibility());
        ViewGroup errorLayout = activity.findViewById(R.id.webview_error_layout);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        // The error layout must hold exactly one child, and that child is the empty view read
        // below.
        assertEquals(1, errorLayout.getChildCount());
        // The text id comes from the shared resources module's R, not from this module's R.
        TextView text = errorLayout.getChildAt(0).findViewById(com.evvenix.res.R.id.empty_text);
        assertEquals("加载失败，请稍候重试", text.getText().toString());
    }
}
