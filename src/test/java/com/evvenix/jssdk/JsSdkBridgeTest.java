/*
 * Calls the web screen's script bridge the way a page would and checks the callback script the app
 * runs back in the page. setUp wires the app singleton, a user session and route 2, opens the web
 * activity on a test page and takes the bridge object its web view registered. Each test passes a
 * JSON envelope built by call, then reads the answer with lastScript. Answers take the form
 * javascript:name(data, flag, 'feature:message'), where the flag is '0' in the ok answers and '1'
 * in the others here.
 */
package com.evvenix.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aldatro.R;
import com.aldatro.bus.base.ui.activity.BusWebViewActivity;
import com.evvenix.base.AppManager;
import com.evvenix.base.ServerConfig;
import com.evvenix.bean.BusUserBean;
import com.evvenix.decouple.user.UserSessionManager;
import com.evvenix.model.ShareContent;
import com.evvenix.share.interfaces.ShareEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * A page's calls to the "androidInterface" object of the web screen (route 2), made the way the
 * page's script makes them, and the callback script the app runs in the page in answer.
 */
@RunWith(RobolectricTestRunner.class)
public class JsSdkBridgeTest {

    private static final String PAGE = "http://127.0.0.1:8765/pages/event.html";

    private Application app;
    private UserSessionManager session;
    private BusWebViewActivity page;
    private WebView webView;
    private JSCallHelper_new bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().init(app);
        session = new UserSessionManager(app);
        // The session is the user provider the bridge reads, so setUserBean in a test is what
        // login and getData see.
        AppManager.getInstance().setUserProvider(session);
        ServerConfig.setAppName("Aldatro");
        HashMap<Integer, Class> activities = new HashMap<>();
        // Route 2 is mapped to the web activity; the openInner test relies on it to start another
        // web page.
        activities.put(2, BusWebViewActivity.class);
        AppManager.getInstance().getUserCache().registerRoutes(null, activities);

        Intent intent = new Intent(app, BusWebViewActivity.class).putExtra("url", PAGE);
        page = Robolectric.buildActivity(BusWebViewActivity.class, intent).setup().get();
        webView = page.findViewById(R.id.alb_detail);
        // The web view keeps the object registered under this name; casting it gives direct access
        // to the methods a page's script would call.
        bridge = (JSCallHelper_new) shadowOf(webView).getJavascriptInterface("androidInterface");
    }

    @After
    public void tearDown() {
        // Clears any user a test signed in, so a signed-in state does not carry into later tests.
        session.clearUserSession();
    }

    private static String call(String callback, String paramList) {
        // Builds the envelope every bridge method takes: the SDK marker in From, the page function
        // to answer in CallbackMethodName, and paramList pasted in as raw JSON, so an object, an
        // array or null can be passed. For example call("cb", "null") gives
        // {"From":"evvenixJSSDK","CallbackMethodName":"cb","ParamList":null}.
        return "{\"From\":\"evvenixJSSDK\",\"CallbackMethodName\":\"" + callback + "\",\"ParamList\":" + paramList + "}";
    }

    /** The script the app last ran in the page, once posted work has run. */
    private String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is posted to the main looper, so it is idled first. The shadow web view
        // records the last URL given to loadUrl, which is how the javascript: answer reaches the
        // page here.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static BusUserBean.UserMasterBean user(String id, String token) {
        BusUserBean.UserMasterBean user = new BusUserBean.UserMasterBean();
        user.setUserId(id);
        user.setAccessToken(token);
        user.setNickname("Carol");
        return user;
    }

    @Test
    public void copyContentPutsTheTextOnTheClipboardAndAnswersOk() {
        bridge.nativeOnItemClick(call("onCopied", "{\"dataType\":\"copyContent\",\"content\":\"CODE-42\"}"));

        // With no data to return, the first argument is '0'; the second is '0' for success, and
        // the third names the dataType followed by ok.
        assertEquals("javascript:onCopied('0','0','copyContent:ok')", lastScript());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void openInnerOpensTheUrlAsAnotherWebPage() {
        bridge.nativeOnItemClick(call("onOpened", "{\"dataType\":\"openInner\",\"url\":\"http://127.0.0.1:8765/pages/rules.html\"}"));

        assertEquals("javascript:onOpened('0','0','openInner:ok')", lastScript());
        // The new page is a started activity intent rather than a URL loaded into this web view,
        // and it carries the requested address as its url extra.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(BusWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/pages/rules.html", started.getStringExtra("url"));
    }

    @Test
    public void sharePageDataIsWhatTheShareMenuShares() {
        bridge.nativeSharePage(call("onShared", "{\"url\":\"http://127.0.0.1:8765/pages/event.html?s=1\","
                + "\"title\":\"Spring event\",\"desc\":\"Join in\",\"imgLink\":\"http://127.0.0.1:8765/i.png\"}"));

        assertEquals("javascript:onShared('0','0','sharePage:ok')", lastScript());
        // The page's share data is what the share menu builds: desc becomes the share text and
        // imgLink the image URL.
        ShareContent content = page.buildShareContent(ShareEnum.PlatformType.WX_FRIEND);
        assertEquals("Spring event", content.getTitle());
        assertEquals("Join in", content.getText());
        assertEquals("http://127.0.0.1:8765/pages/event.html?s=1", content.getUrl());
        assertEquals("http://127.0.0.1:8765/i.png", content.getImageUrl());
    }

    @Test
    public void loginAnswersThatTheUserIsAlreadySignedIn() {
        session.setUserBean(user("10003", "tok-3"));

        // ParamList is JSON null here. With a user already in the session, the answer carries '1'
        // and the message user logined.
        bridge.nativeLogin(call("onLogin", "null"));

        assertEquals("javascript:onLogin('0','1','login:user logined')", lastScript());
    }

    @Test
    public void getDataAnswersTheSignedInUser() {
        session.setUserBean(user("10003", "tok-3"));

        bridge.nativeGetData(call("onData", "[\"getUserId\"]"));

        // getUserId returns its data as a JSON string in the first argument, built from the
        // session user's id.
        assertEquals("javascript:onData('{\"userId\":\"10003\"}','0','getUserId:ok')", lastScript());
    }

    @Test
    public void aCallWithoutTheSdkMarkerIsRefused() {
        bridge.nativeOnItemClick("{\"From\":\"other\",\"CallbackMethodName\":\"cb\",\"ParamList\":{\"dataType\":\"copyContent\",\"content\":\"x\"}}");

        // The answer still goes to the named callback, but with the bridge method's name and
        // parameter error in place of a feature name.
        assertEquals("javascript:cb('0','1','nativeOnItemClick:parameter error')", lastScript());

        // so is a call without its ParamList
        bridge.nativeOnItemClick("{\"From\":\"evvenixJSSDK\",\"CallbackMethodName\":\"noParams\"}");
        assertEquals("javascript:noParams('0','1','nativeOnItemClick:parameter error')", lastScript());
    }

    @Test
    public void aFeatureTheWebPageDoesNotOfferIsUnsupported() {
        // playVideo is not a dataType this screen handles, so the answer names it with unsupported
        // methods rather than a parameter error.
        bridge.nativeOnItemClick(call("cb", "{\"dataType\":\"playVideo\"}"));

        assertEquals("javascript:cb('0','1','playVideo:unsupported methods')", lastScript());
    }
}
