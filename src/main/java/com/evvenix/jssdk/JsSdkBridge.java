/*
 * Connects a WebView's JavaScript to the native app. Pages call the @JavascriptInterface methods
 * to read user and device fields, ask for login, share, report image info and report item clicks.
 * Static helpers push data back into the page by loading "javascript:wq.*" URLs posted to the
 * WebView's own thread. onItemClick parses the page's JSON, picks a handler by its dataType, and
 * each handler either opens a page through AppManager, starts an outside viewer or returns a
 * RESULT_ code. The context field is never assigned here, so a subclass or caller must set it, as
 * an Activity, before these handlers run.
 */
package com.evvenix.jssdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.res.R;
import com.evvenix.base.AppManager;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.AppConstants;
import com.evvenix.utils.ToastUtils;
import com.evvenix.utils.ClipboardUtils;
import com.evvenix.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JsSdkBridge {

    /**
     * dataType values that onItemClick compares against. TYPE_APP goes to openInnerPage, the same
     * handler as KEY_INNER.
     */
    protected static final String TYPE_APP = "app";
    protected static final String TYPE_IMAGE = "image";
    protected static final String TYPE_VIDEO = "video";
    protected static final String TYPE_VIDEO_DOWNLOAD = "video_download";
    protected static final String TYPE_VIDEO_SOURCE = "video_source";
    protected static final String TYPE_GUESS_BET = "guess_bet";
    protected static final String TYPE_GUESS_RANK = "guess_rank";
    protected static final String TYPE_EMPTY = "";
    protected static final String TYPE_CARD_DETAIL = "card_detail";
    protected static final String TYPE_CARD_DOWN = "card_down";
    protected static final String TYPE_EXPRESSION_EXCHANGE = "expressionExchange";
    protected static final String TYPE_COMPETITION_GROUP = "competition_group";

    protected WebView webView;

    /**
     * Used to start activities, send broadcasts, copy text and show toasts. The page-opening
     * handlers cast it to Activity, so it must be an Activity when they run.
     */
    protected Context context;
    /**
     * Static, so every instance shares one list and every registered callback hears every
     * notifyListeners call. It stays null until the first addListener.
     */
    private static List<JsCallback> listeners;

    /**
     * Codes returned by the open* handlers. onItemClick discards them, so they matter only to
     * subclasses or direct callers.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_INVALID_PARAM = -2;
    public static final int RESULT_UNSUPPORTED = -3;
    public static final int RESULT_ERROR_4 = -4;
    public static final int RESULT_ERROR_5 = -5;
    public static final int RESULT_NO_CONTEXT = -9;

    /**
     * Duplicates are kept: a callback added twice is notified twice, and one removeListener call
     * takes away only its first occurrence.
     */
    public static void addListener(JsCallback callback) {
        if (listeners == null) {
            listeners = new ArrayList<JsCallback>();
        }
        listeners.add(callback);
    }

    public static void removeListener(JsCallback callback) {
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Callbacks run in the order they were added, on the caller's thread. They must not add or
     * remove listeners inside onNotify, because the ArrayList iterator would throw
     * ConcurrentModificationException.
     */
    public static void notifyListeners(String message) {
        if (listeners != null) {
            for (JsCallback callback : listeners) {
                callback.onNotify(message);
            }
        }
    }

    /**
     * loadUrl must run on the WebView's thread, so the call is posted rather than made directly. A
     * null webView is ignored. The JSON is passed to the page as a single-quoted string with
     * status 0.
     */
    public static void sendShareData(final WebView webView, final String channel) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:wq.getShareData('" + buildShareJson(channel, 0) + "')");
                }
            });
        }
    }

    public static void sendShareResponse(final WebView webView, final String channel, final String status) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // START gives 0, COMPLETE gives 1 and CANCEL gives -1. Anything else,
                    // including null, keeps the default 2.
                    int s = 2;
                    if ("START".equals(status)) {
                        s = 0;
                    } else if ("COMPLETE".equals(status)) {
                        s = 1;
                    } else if ("CANCEL".equals(status)) {
                        s = -1;
                    }
                    webView.loadUrl("javascript:wq.shareResponse('" + buildShareJson(channel, s) + "')");
                }
            });
        }
    }

    /**
     * The game value is the text after the last dot of the package name, so "x.y.z" gives "z".
     * With no dot, lastIndexOf returns -1, the start becomes 0 and the whole name is kept. This
     * needs AppManager's context to be set already.
     */
    private static String buildShareJson(String channel, int status) {
        Context context = AppManager.getInstance().getContext();
        String packageName = context.getPackageName();
        String game = packageName.substring(packageName.lastIndexOf(".") + 1);
        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        result.put("game", game);
        // A fixed substring is removed from the localized app name before it is sent as zhGame.
        result.put("zhGame", context.getString(R.string.app_name).replace("掌游宝", ""));
        result.put("channel", channel);
        result.put("userId", AppManager.getInstance().getUserProvider().getValidUserId());
        result.put("status", status);
        return result.toJSONString();
    }

    public static void getImgInfo(@NonNull final WebView webView, @NonNull final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String script = String.format(Locale.US, "javascript:wq.getImgInfoByUrl('%1$s')", url);
                Logger.info(script);
                webView.loadUrl(script);
            }
        });
    }

    public static void pushInfo(final WebView webView, final String topicInfo) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // JSON.toJSONString turns the string into a quoted, escaped literal, so the
                    // page receives topicInfo as one string argument rather than as script text.
                    webView.loadUrl("javascript:wq.onPushInfo(" + JSON.toJSONString(topicInfo) + ")");
                }
            });
        }
    }

    /**
     * Keys a page may ask for through getData. Each one needs a branch in getValueForKey and a put
     * in getAllData, so a new key must be added to both.
     */
    protected static final String KEY_DEVICE_ID = "deviceId";
    protected static final String KEY_CLIENT_TIME = "clientTime";
    protected static final String KEY_USER_ID = "userId";
    protected static final String KEY_TOKEN = "token";
    protected static final String KEY_APP_VERSION = "appVersion";
    protected static final String KEY_OS_VERSION = "osVersion";
    protected static final String KEY_NICK_NAME = "nickName";
    protected static final String KEY_PHONE = "phone";
    protected static final String KEY_QQ = "qq";
    protected static final String KEY_AVATAR = "avatar";
    protected static final String KEY_SEX = "sex";

    /**
     * dataType values for content items, matched in onItemClick ahead of the TYPE_ values.
     */
    protected static final String KEY_INNER = "inner";
    protected static final String KEY_OUTER = "outer";
    protected static final String KEY_DYNAMIC_TOPIC = "dynamicTopic";
    protected static final String KEY_TOPIC = "topic";
    protected static final String KEY_NEWS = "news";
    protected static final String KEY_USER = "user";
    protected static final String KEY_ALBUM = "album";

    /**
     * Field names read from the item JSON. The url handlers read KEY_URL and the id handlers read
     * KEY_DATA_ID.
     */
    public static final String KEY_DATA_TYPE = "dataType";
    public static final String KEY_DATA_ID = "dataId";
    public static final String KEY_DATA_ROLE_ID = "dataRoleId";
    public static final String KEY_DATA_ROLE_NAME = "dataRoleName";
    public static final String KEY_URL = "url";
    public static final String KEY_DATA_INFO = "dataInfo";

    /**
     * Extra names under which the two broadcasts carry their payload.
     */
    public static final String KEY_JS_JSON_DATA = "js_json_data";
    public static final String KEY_JS_JSON_DATA_HIDE = "js_json_data_hide";

    /**
     * Runs on the WebView's JavaScript binder thread, not the main thread. It opens page 0 for
     * result with request code 801 only when no user is logged in, and otherwise does nothing.
     */
    @JavascriptInterface
    public void login() {
        Logger.error("evvenix_jssdk", "login");
        if (!AppManager.getInstance().getUserProvider().isLoggedIn()) {
            AppManager.getInstance().getUserCache().openPageForResult((Activity) context, 0, null, 801);
        }
    }

    /**
     * Expects a JSON array of key names. For example, ["userId","token"] returns
     * {"userId":…,"token":…}, while unknown keys such as ["foo"] return "{}".
     */
    @JavascriptInterface
    public String getData(String data) {
        Logger.error("evvenix_jssdk", "getData:" + data);
        String result = null;
        JSONArray jsonArray = null;
        try {
            // A parse failure is printed and leaves jsonArray null, which later sends the request
            // to getAllData.
            jsonArray = JSON.parseArray(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This checks the raw string, not the parsed array, so the broadcast also goes out when
        // parsing failed. It is sent before the reply is built.
        if (data.contains("page_feature")) {
            sendSecondJsBroadcast(data);
        }
        // An empty array, or text that did not parse, returns the full record from getAllData
        // instead of an empty object.
        if (jsonArray != null && !jsonArray.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < jsonArray.size(); i++) {
                String key = jsonArray.getString(i);
                String value = getValueForKey(key);
                // Keys the provider can't answer, and unknown keys, are left out, so the reply
                // never has an explicit null for them.
                if (value != null) {
                    jsonObject.put(key, value);
                }
            }
            result = jsonObject.toJSONString();
        } else {
            result = getAllData();
        }
        return result;
    }

    /**
     * Returns null for any key it doesn't know. clientTime is the current epoch milliseconds,
     * appVersion is the build's versionCode and osVersion is the SDK level, such as "28", all as
     * decimal strings.
     */
    protected String getValueForKey(String key) {
        if (KEY_DEVICE_ID.equals(key)) {
            return AppManager.getInstance().getUserProvider().getDeviceId();
        } else if (KEY_CLIENT_TIME.equals(key)) {
            return String.valueOf(System.currentTimeMillis());
        } else if (KEY_USER_ID.equals(key)) {
            return AppManager.getInstance().getUserProvider().getValidUserId();
        } else if (KEY_TOKEN.equals(key)) {
            return AppManager.getInstance().getUserProvider().getValidAccessToken();
        } else if (KEY_APP_VERSION.equals(key)) {
            return String.valueOf(AppConstants.versionCode);
        } else if (KEY_OS_VERSION.equals(key)) {
            return String.valueOf(Build.VERSION.SDK_INT);
        } else if (KEY_NICK_NAME.equals(key)) {
            return AppManager.getInstance().getUserProvider().getNickname2();
        } else if (KEY_PHONE.equals(key)) {
            return AppManager.getInstance().getUserProvider().getPhone2();
        } else if (KEY_QQ.equals(key)) {
            return AppManager.getInstance().getUserProvider().getQq2();
        } else if (KEY_AVATAR.equals(key)) {
            return AppManager.getInstance().getUserProvider().getAvatar2();
        } else if (KEY_SEX.equals(key)) {
            return AppManager.getInstance().getUserProvider().getSex2();
        }
        return null;
    }

    /**
     * Fetches the same eleven fields as getValueForKey, fresh on every call, so clientTime
     * reflects the moment of the request.
     */
    protected String getAllData() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_DEVICE_ID, AppManager.getInstance().getUserProvider().getDeviceId());
        jsonObject.put(KEY_CLIENT_TIME, String.valueOf(System.currentTimeMillis()));
        jsonObject.put(KEY_USER_ID, AppManager.getInstance().getUserProvider().getValidUserId());
        jsonObject.put(KEY_TOKEN, AppManager.getInstance().getUserProvider().getValidAccessToken());
        jsonObject.put(KEY_APP_VERSION, String.valueOf(AppConstants.versionCode));
        jsonObject.put(KEY_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        jsonObject.put(KEY_NICK_NAME, AppManager.getInstance().getUserProvider().getNickname2());
        jsonObject.put(KEY_PHONE, AppManager.getInstance().getUserProvider().getPhone2());
        jsonObject.put(KEY_QQ, AppManager.getInstance().getUserProvider().getQq2());
        jsonObject.put(KEY_AVATAR, AppManager.getInstance().getUserProvider().getAvatar2());
        jsonObject.put(KEY_SEX, AppManager.getInstance().getUserProvider().getSex2());
        return jsonObject.toJSONString();
    }

    /**
     * The parsed bean is passed to openShare, which returns RESULT_UNSUPPORTED here. Parse errors
     * are printed and dropped, and the page gets no reply either way.
     */
    @JavascriptInterface
    public void onShare(String data) {
        Logger.error("evvenix_jssdk", "onShare:" + data);
        try {
            ShareBaseBean bean = JSON.parseObject(data, ShareBaseBean.class);
            openShare(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler results are thrown away, and a body that fails to parse does nothing at all. A
     * missing dataType gives null, which matches no branch and ends in sendJsBroadcast.
     */
    @JavascriptInterface
    public void onItemClick(String data) {
        Logger.error("evvenix_jssdk", "onItemClick:" + data);
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            String type = jsonObject.getString(KEY_DATA_TYPE);
            if (KEY_INNER.equals(type)) {
                openInnerPage(jsonObject);
            } else if (KEY_OUTER.equals(type)) {
                openOuterUrl(jsonObject);
            } else if (KEY_DYNAMIC_TOPIC.equals(type)) {
                openDynamicTopic(jsonObject);
            } else if (KEY_TOPIC.equals(type)) {
                openTopic(jsonObject);
            } else if (KEY_NEWS.equals(type)) {
                openNews(jsonObject);
            } else if (KEY_USER.equals(type)) {
                openUser(jsonObject);
            } else if (KEY_ALBUM.equals(type)) {
                openAlbum(jsonObject);
            } else if (TYPE_APP.equals(type)) {
                openInnerPage(jsonObject);
            } else if (TYPE_IMAGE.equals(type)) {
                openImage(jsonObject);
            } else if (TYPE_VIDEO.equals(type)) {
                openVideo(jsonObject);
            } else if (TYPE_VIDEO_DOWNLOAD.equals(type)) {
                openVideoDownload(jsonObject);
            } else if (TYPE_VIDEO_SOURCE.equals(type)) {
                openVideoSource(jsonObject);
            } else if (TYPE_GUESS_BET.equals(type)) {
                openGuessBet(jsonObject);
            } else if (TYPE_GUESS_RANK.equals(type)) {
                openGuessRank(jsonObject);
            } else if (TYPE_EXPRESSION_EXCHANGE.equals(type)) {
                openExpressionExchange(jsonObject);
            } else if (TYPE_COMPETITION_GROUP.equals(type)) {
                openCompetitionGroup(jsonObject);
            } else {
                // unknown types are forwarded to the app as a broadcast
                sendJsBroadcast(jsonObject);
            }
        }
    }

    /**
     * Only JSONException is caught. Anything thrown by an overriding handleImgInfo reaches the
     * JavaScript bridge.
     */
    @JavascriptInterface
    public void onImgInfoResult(String data) {
        Logger.error("evvenix_jssdk", "onImgInfoResult:" + data);
        try {
            JSONObject imgInfo = JSON.parseObject(data);
            handleImgInfo(imgInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that receives the parsed image info; subclasses override it to act on the result.
     */
    protected void handleImgInfo(JSONObject jsonObject) {
    }

    protected void onItemClicked(JSONObject jsonObject) {
        // do nothing
    }

    /**
     * The whole item is serialized again into KEY_JS_JSON_DATA. Any exception, including one from
     * a null context, is printed and swallowed.
     */
    protected void sendJsBroadcast(JSONObject jsonObject) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.evvenix.broadcast.action.JS_INTERFACE");
            intent.putExtra(KEY_JS_JSON_DATA, jsonObject.toJSONString());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the raw getData argument unchanged, so receivers get the key list as the page wrote
     * it.
     */
    protected void sendSecondJsBroadcast(String data) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.evvenix.broadcast.action.JS_SECOND_INTERFACE");
            intent.putExtra(KEY_JS_JSON_DATA_HIDE, data);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty url returns RESULT_INVALID_PARAM before anything opens. Unlike the id handlers, it
     * does not check for a module before opening page 2.
     */
    protected int openInnerPage(JSONObject jsonObject) {
        int result = RESULT_OK;
        String urlForPage = jsonObject.getString(KEY_URL);
        if (TextUtils.isEmpty(urlForPage)) {
            return RESULT_INVALID_PARAM;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", urlForPage);
        AppManager.getInstance().getUserCache().openPage((Activity) context, 2, bundle);
        return result;
    }

    /**
     * ACTION_VIEW lets the system choose which app handles the url. The empty-url check comes
     * first, so a null context still gives RESULT_INVALID_PARAM for an empty url.
     */
    protected int openOuterUrl(JSONObject jsonObject) {
        String outerUrl = jsonObject.getString(KEY_URL);
        if (TextUtils.isEmpty(outerUrl)) {
            return RESULT_INVALID_PARAM;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(outerUrl);
        intent.setData(content_url);
        if (context != null) {
            context.startActivity(intent);
            return RESULT_OK;
        } else {
            return RESULT_NO_CONTEXT;
        }
    }

    /**
     * Checks run in a fixed order: the id first, then the presence of module 6. A missing id
     * therefore gives RESULT_INVALID_PARAM even when the module is absent.
     */
    protected int openDynamicTopic(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        if (TextUtils.isEmpty(dataId)) {
            return RESULT_INVALID_PARAM;
        }
        if (AppManager.getInstance().getUserCache().getModule(6) == null) {
            return RESULT_UNSUPPORTED;
        }
        Bundle bundle = new Bundle();
        bundle.putString("subject_id", dataId);
        AppManager.getInstance().getUserCache().openPage((Activity) context, 6, bundle);
        return RESULT_OK;
    }

    /**
     * The same id is stored under both topic_id and content_id before page 0 opens.
     */
    protected int openTopic(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        if (TextUtils.isEmpty(dataId)) {
            return RESULT_INVALID_PARAM;
        }
        if (AppManager.getInstance().getUserCache().getModule(0) == null) {
            return RESULT_UNSUPPORTED;
        }
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", dataId);
        bundle.putString("content_id", dataId);
        AppManager.getInstance().getUserCache().openPage((Activity) context, 0, bundle);
        return RESULT_OK;
    }

    /**
     * game is copied only when the item has that key, so the page receives no game entry rather
     * than a null one.
     */
    protected int openNews(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        if (TextUtils.isEmpty(dataId)) {
            return RESULT_INVALID_PARAM;
        }
        if (AppManager.getInstance().getUserCache().getModule(3) == null) {
            return RESULT_UNSUPPORTED;
        }
        Bundle bundle = new Bundle();
        bundle.putString("topic_id", dataId);
        bundle.putString("info_id", dataId);
        if (jsonObject.containsKey("game")) {
            bundle.putString("game", jsonObject.getString("game"));
        }
        AppManager.getInstance().getUserCache().openPage((Activity) context, 3, bundle);
        return RESULT_OK;
    }

    /**
     * There is no module check here, and the id is stored under both user_id and userid.
     */
    protected int openUser(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        if (TextUtils.isEmpty(dataId)) {
            return RESULT_INVALID_PARAM;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", dataId);
        bundle.putString("userid", dataId);
        AppManager.getInstance().getUserCache().openPage((Activity) context, 1, bundle);
        return RESULT_OK;
    }

    protected int openAlbum(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    /**
     * Unlike openMatch, an empty or missing dataId is not rejected and is passed on as is. It
     * opens through the data store, not the user cache.
     */
    protected int openMatchCata(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        Bundle bundle = new Bundle();
        bundle.putString("matchcataid", dataId);
        AppManager.getInstance().getDataStore().openPage((Activity) context, 1, bundle);
        return RESULT_OK;
    }

    /**
     * Page 2 of the data store receives the id as match_id.
     */
    protected int openMatch(JSONObject jsonObject) {
        String dataId = jsonObject.getString(KEY_DATA_ID);
        if (TextUtils.isEmpty(dataId)) {
            return RESULT_INVALID_PARAM;
        }
        Bundle bundle = new Bundle();
        bundle.putString("match_id", dataId);
        AppManager.getInstance().getDataStore().openPage((Activity) context, 2, bundle);
        return RESULT_OK;
    }

    /**
     * Puts the item's "content" string on the clipboard. An empty or missing value returns
     * RESULT_INVALID_PARAM.
     */
    protected int copyText(JSONObject jsonObject) {
        String contentText = jsonObject.getString("content");
        if (TextUtils.isEmpty(contentText)) {
            return RESULT_INVALID_PARAM;
        }
        ClipboardUtils.copy(context, contentText);
        return RESULT_OK;
    }

    /**
     * Shows the "content" string as a short toast. An empty value returns RESULT_INVALID_PARAM.
     */
    protected int shareText(JSONObject jsonObject) {
        String contentText = jsonObject.getString("content");
        if (TextUtils.isEmpty(contentText)) {
            return RESULT_INVALID_PARAM;
        }
        ToastUtils.showShortToast(context, contentText);
        return RESULT_OK;
    }

    /**
     * From here on the handlers open nothing and return RESULT_UNSUPPORTED. onItemClick still
     * sends the image, video, guess, expression and competition-group types to them, so those
     * types do nothing until a subclass overrides the handler.
     */
    protected int openImage(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openVideo(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openVideoDownload(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openVideoSource(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openGuessBet(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openGuessRank(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openCardDetail(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openExpressionExchange(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openCardDown(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openWebPage(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openRankingList(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openLiveRoom(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openPostDetail(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    /**
     * Receives the bean parsed in onShare, which ignores the result.
     */
    protected int openShare(ShareBaseBean bean) {
        return RESULT_UNSUPPORTED;
    }

    protected int openStringPage(String data) {
        return RESULT_UNSUPPORTED;
    }

    protected int openSubjectPage(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected int openCompetitionGroup(JSONObject jsonObject) {
        return RESULT_UNSUPPORTED;
    }

    protected void onPageClosed() {

    }

    /**
     * Implemented by whoever registers through addListener. onNotify gets each notifyListeners
     * message on the thread that called it.
     */
    public interface JsCallback {
        void onNotify(String message);
    }
}
