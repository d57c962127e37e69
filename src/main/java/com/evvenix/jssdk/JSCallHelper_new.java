/*
 * Exposes @JavascriptInterface entry points that a WebView page calls with a JSON string. Every
 * request is parsed by parseParams, must pass checkRequest, and is usually checked against the
 * JSCallFeature list for this helper's featureType. Each entry point then reads data or starts a
 * native action and answers through sendCallback. sendCallback posts a javascript: URL to the
 * WebView that calls the page's named function with data, an error flag and a "method:message"
 * string. Login and upOperate replies are deferred: a one-shot Callback is stored in a static map
 * and answered when native code calls fireCallbacks.
 */
package com.evvenix.jssdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConstants;
import com.evvenix.base.AppManager;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.utils.BroadcastActions;
import com.evvenix.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSCallHelper_new extends JsSdkBridge {
    private static final String TAG = JSCallHelper_new.class.getSimpleName();
    /**
     * Keys read from the request JSON. Map lookups are case-sensitive, so a request has to use
     * exactly "From", "CallbackMethodName" and "ParamList".
     */
    protected static final String KEY_FROM ="From";
    protected static final String KEY_CALLBACK_METHOD ="CallbackMethodName";
    protected static final String KEY_PARAM_LIST ="ParamList";
    /**
     * checkRequest accepts a request only when its From value contains this substring.
     */
    protected static final String KEY_SDK_MARKER ="evvenixJSSDK";

    /**
     * The code value is passed straight through as the error code in the reply. The login and
     * upOperate handlers treat 0 as success and any other value as failure.
     */
    public interface  Callback{
         void onResult(String data, int code);
     }

    /**
     * Kinds of request whose reply waits for a later native result delivered through
     * fireCallbacks.
     */
    public  enum    JSCallType{
        NATIVE_LOGIN,
        NATIVE_UPOPERATE,
    }

    /**
     * Static and shared by all instances. Each stored anonymous Callback keeps the helper that
     * registered it, and sends through that helper's WebView, until fireCallbacks runs for its
     * type.
     */
    protected  static Map<JSCallType,List<Callback>> callbacks = new HashMap<>();
    /**
     * Selects the feature list that every permission check in this class uses. It is protected, so
     * a subclass can pick a different page type.
     */
    protected JSCallFeature.FeatureType     featureType = JSCallFeature.FeatureType.TYPE_COMMON;

    public JSCallHelper_new(Context context, WebView webView){
        super();
        this.context = context;
        this.webView = webView;
    }

     /**
      * Invokes every pending callback of the type and removes it, so each registered callback
      * fires at most once. Nothing happens when none is pending.
      */
     public static void  fireCallbacks(JSCallType jsCallType,String data,int code){
         List<Callback> callbackList = callbacks.get(jsCallType);
         if(callbackList != null){
             Iterator<Callback> iterator = callbackList.iterator();
             while (iterator.hasNext()){
                 Callback callback = iterator.next();
                 callback.onResult(data,code);
                 iterator.remove();
             }
         }
     }

    /**
     * Appends the callback to the list for its type. Several pending callbacks of one type are all
     * answered by the next fireCallbacks, in registration order.
     */
    private static void registerCallback(JSCallType jsCallType,Callback callback){
        List<Callback> callbackList = callbacks.get(jsCallType);
        if(callbackList == null){
            callbackList = new ArrayList<>();
            callbacks.put(jsCallType,callbackList);
        }
        callbackList.add(callback);
    }

    /**
     * Replies with a JSON object holding platform, version and supportList, where supportList
     * holds the names allowed for featureType.
     */
    @JavascriptInterface
    public void nativeSupportFeatures(final String jsonParams){
        Logger.error("evvenix_jssdk","nativeSupportFeatures:" + jsonParams);
        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String) params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);
        if(!checkRequest("getSupportFeatures",From,callbackMethod)){
            return;
        }
        JSONObject dataJson = new JSONObject();
        dataJson.put("platform","Andriod");
        dataJson.put("version", AppConstants.versionCode);
        dataJson.put("supportList",new JSONArray(JSCallFeature.getFeatures(featureType)));

        sendCallback("getSupportFeatures", callbackMethod, dataJson.toJSONString(), "0", 0);
    }

    /**
     * Login request. If the user is logged out, onPageClosed is called and a NATIVE_LOGIN callback
     * is stored. When fireCallbacks later passes code 0, the reply carries getAllData() with err
     * "0". Any other code gives err "2".
     */
    @JavascriptInterface
    public void nativeLogin(final String jsonParams){
        Logger.error("evvenix_jssdk","nativeLogin:" + jsonParams);
        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String)params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);
        if(!checkRequest(JSCallFeature.LOGIN,From,callbackMethod)){
            return;
        }
        if(!AppManager.getInstance().getUserProvider().isLoggedIn()){
            onPageClosed();
            registerCallback(JSCallType.NATIVE_LOGIN, new Callback() {
                @Override
                public void onResult(String data, int code) {
                    if (code == 0) {
                        sendCallback(JSCallFeature.LOGIN, callbackMethod, getAllData(), "0", code);
                    } else {
                        sendCallback(JSCallFeature.LOGIN, callbackMethod, "0", "2", code);
                    }
                }
            });
        }else{
            // An already logged-in user gets err "1" and code -4 right away, so the message reads
            // "login:user logined".
            sendCallback(JSCallFeature.LOGIN,callbackMethod,"0","1",-4);
        }
    }

    /**
     * Reads user or device values. An absent or empty ParamList returns the full buildUserInfo
     * object, and otherwise only the first name in the list is answered.
     */
    @JavascriptInterface
    public void nativeGetData(final String jsonParams){
        Logger.error("evvenix_jssdk","nativeGetData:" + jsonParams);

        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String)params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);
        if(!checkRequest("nativeGetData",From,callbackMethod)){
            return;
        }

        // ParamList has to be a JSON array here. A value of another type fails the cast and is
        // answered with -2.
        JSONArray paramList = null;
        try {
            if(params.get(KEY_PARAM_LIST) != null) {
                paramList = (JSONArray) params.get(KEY_PARAM_LIST);
            }
        } catch (Exception e) {
            sendCallback("nativeGetData", callbackMethod, "0", "1", -2);
            return;
        }

        String method = "nativeGetData";
        String data = null;
        if(paramList == null || paramList.isEmpty()){
            data = buildUserInfo();
        }else {
            JSONObject itemData = new JSONObject();
            if (paramList.size() > 0) {
                // The requested name replaces "nativeGetData" as the method in the reply, so the
                // message reads for example "getUserId:ok".
                String param = paramList.getString(0);
                method = param;
                if (JSCallFeature.GET_DEVICE_ID.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getDeviceId();
                } else if (JSCallFeature.GET_CLIENT_TIME.equals(param)) {
                    data = String.valueOf(System.currentTimeMillis());
                } else if (JSCallFeature.GET_USER_ID.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getValidUserId();
                } else if (JSCallFeature.GET_ACCESS_TOKEN.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getValidAccessToken();
                } else if (JSCallFeature.GET_APP_VERSION.equals(param)) {
                    data = String.valueOf(AppConstants.versionCode);
                } else if (JSCallFeature.GET_OS_VERSION.equals(param)) {
                    data = String.valueOf(Build.VERSION.SDK_INT);
                } else if (JSCallFeature.GET_NICKNAME.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getNickname2();
                } else if (JSCallFeature.GET_PHONE.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getPhone2();
                } else if (JSCallFeature.GET_QQ.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getQq2();
                } else if (JSCallFeature.GET_AVATAR.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getAvatar2();
                } else if (JSCallFeature.GET_SEX.equals(param)) {
                    data = AppManager.getInstance().getUserProvider().getSex2();
                } else if (JSCallFeature.GET_GAME.equals(param)) {
                    data = AppConstants.appPath;
                } else if (JSCallFeature.GET_IMEI.equals(param)) {
                    data = BroadcastActions.getImei(context);
                } else if (JSCallFeature.GET_ANDROID_ID.equals(param)) {
                    data = BroadcastActions.getAndroidId(context);
                }
                // Only a name matched above sets data, so the reply has one key, for example
                // {"userId": ...}. An unknown name gives "{}" with code 0.
                if (data != null) {
                    itemData.put(JSCallFeature.toFieldName(param), data);

                }
            }
            data = itemData.toJSONString();
        }
        sendCallback(method,callbackMethod,data,"0",0);
    }

    /***
     *  dataType (openInner:应用内页面,openOuter:应用外页面,openUserCenter:用户中心,openNews:新闻内容,openAlbum:相册）;
     *  dataId（内容ID）;
     *
     *  copyContent:复制内容;
     *  openLive : 打开直播间
     * */
    @JavascriptInterface
    public void nativeOnItemClick(final String jsonParams){
        // ParamList has to be a JSON object whose dataType names the action. The name must be in
        // the page type's feature list and is then dispatched to the matching open method, whose
        // int result becomes the reply's error code.
        Logger.error("evvenix_jssdk","nativeOnItemClick:" + jsonParams);
        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String)params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);

        if(!checkRequest("nativeOnItemClick",From,callbackMethod)){
            return;
        }
        JSONObject paramItemData = null;
        try {
            Object object = params.get(KEY_PARAM_LIST);
            paramItemData = (JSONObject)object;
        } catch (Exception e) {
            sendCallback("nativeOnItemClick", callbackMethod, "0", "1", -2);
            return;
        }
        // A missing ParamList, or one that is not a JSON object, is answered with -2 under the
        // name "nativeOnItemClick".
        if(paramItemData == null){
            sendCallback("nativeOnItemClick", callbackMethod, "0", "1", -2);
            return;
        }

        String name =  paramItemData.getString("dataType");
        List<Object> methods = JSCallFeature.getFeatures(featureType);
        // From here on the dataType string is used as the method name in every reply. A name the
        // page type does not allow, or a null dataType, is rejected with -3.
        if(methods == null || !methods.contains(name)){
            sendCallback(name, callbackMethod, "0", "1", -3);
            return;
        }

        int    errCode = 0;
        if(JSCallFeature.OPEN_INNER.equals(name)){
            errCode = openInnerPage(paramItemData);
        }else if(JSCallFeature.OPEN_OUTER.equals(name)){
            errCode = openOuterUrl(paramItemData);
        }else if(JSCallFeature.OPEN_DYNAMIC_TOPIC.equals(name)){
            errCode = openDynamicTopic(paramItemData);
        }else if(JSCallFeature.OPEN_TOPIC.equals(name)){
            errCode = openTopic(paramItemData);
        }else if(JSCallFeature.OPEN_NEWS.equals(name)) {
            errCode = openNews(paramItemData);
        }else if(JSCallFeature.OPEN_USER_CENTER.equals(name)){
            errCode = openUser(paramItemData);
        }else if(JSCallFeature.OPEN_ALBUM.equals(name)){
            errCode = openAlbum(paramItemData);
        }else if (JSCallFeature.SHOW_IMAGE.equals(name)) {
            errCode = openImage(paramItemData);
        }else if(JSCallFeature.PLAY_VIDEO.equals(name)){
            errCode = openVideo(paramItemData);
        }else if(JSCallFeature.DOWNLOAD_VIDEO.equals(name)){
            errCode = openVideoDownload(paramItemData);
        }else if(JSCallFeature.OPEN_VIDEO_SOURCE.equals(name)){
            errCode = openVideoSource(paramItemData);
        }else if(JSCallFeature.OPEN_COMPETITION_DETAIL.equals(name)){
            errCode = openMatch(paramItemData);
        }else if(JSCallFeature.COPY_CONTENT.equals(name)){
            errCode = copyText(paramItemData);
        }else if(JSCallFeature.REPLY.equals(name)){
            errCode = openSubjectPage(paramItemData);
        }else if(JSCallFeature.UP_OPERATE.equals(name)){
            // upOperate does not reply here. handleUpOperate stores a callback that answers once
            // fireCallbacks(NATIVE_UPOPERATE, …) runs.
            handleUpOperate(paramItemData,name, callbackMethod);
            return;
        }else if(JSCallFeature.SHOW_TIPS.equals(name)){
            errCode = shareText(paramItemData);
        }else if(JSCallFeature.GUESS_BET.equals(name)){
            errCode = openGuessBet(paramItemData);
        }else if(JSCallFeature.GUESS_RANK.equals(name)){
            errCode = openGuessRank(paramItemData);
        }else if(JSCallFeature.OPEN_DOWNLOADER.equals(name)){
            errCode = openDownloader(paramItemData);
        }else if(JSCallFeature.OPEN_CHARGE.equals(name)){
            errCode = openCardDetail(paramItemData);
        }else if(JSCallFeature.OPEN_COMPETITION_GROUP.equals(name)){
            errCode = openCompetitionGroup(paramItemData);
        }else if(JSCallFeature.OPEN_SNATCH.equals(name)){
            errCode = openSnatch(paramItemData);
        }else if(JSCallFeature.OPEN_LIVE.equals(name)){
            errCode = openLive(paramItemData);
        }else if(JSCallFeature.OPEN_FEEDBACK.equals(name)){
            errCode = openLiveRoom(paramItemData);
        }else if(JSCallFeature.EXPRESSION_EXCHANGE.equals(name)) {
            openExpressionExchange(paramItemData);
            errCode = 0;
        }
        else if(JSCallFeature.OPEN_BET_TIP.equals(name)){
            errCode = openCardDown(paramItemData);
        }
        else if(JSCallFeature.OPEN_BET_SELECT.equals(name)){
            errCode = openWebPage(paramItemData);
        }else if(JSCallFeature.OPEN_TAOBAO.equals(name)){
            errCode = openRankingList(paramItemData);
        }
        else {
            // An allowed name that none of the branches above handles is sent to openPostDetail.
            List<Object> methods2 = JSCallFeature.getFeatures(featureType);
            if(methods2 != null && methods2.contains(name)){
                errCode = openPostDetail(paramItemData);
            }else{
                errCode = -3;
            }
        }
        // The err flag is "0" only for code 0; for example, -3 gives err "1" and the message
        // "name:unsupported methods".
        sendCallback(name,callbackMethod,"0",errCode == 0 ? "0" : "1",errCode);
    }

    /**
     * Sets the page title from ParamList.title, but only when modifyTitle is in the feature list
     * for featureType.
     */
    @JavascriptInterface
    public void nativeModifyTitle(final String jsonParams){
        Logger.error("evvenix_jssdk","nativeModifyTitle:" + jsonParams);
        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String)params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);
        if(!checkRequest(JSCallFeature.MODIFY_TITLE,From,callbackMethod)){
            return;
        }
        // Starting at -2 means that a missing ParamList or a missing title is answered as
        // "parameter error" without calling openStringPage.
        int    errCode = -2;

        List<Object> methods = JSCallFeature.getFeatures(featureType);
        if(methods == null || !methods.contains(JSCallFeature.MODIFY_TITLE)){
            sendCallback(JSCallFeature.MODIFY_TITLE, callbackMethod, "0", "1", -3);
            return;
        }

        JSONObject paramItemData = null;
        try {
            Object object = params.get(KEY_PARAM_LIST);
            paramItemData = (JSONObject)object;
        } catch (Exception e) {
            sendCallback(JSCallFeature.MODIFY_TITLE, callbackMethod, "0", "1", -2);
            return;
        }

        if(paramItemData != null){
            String title = paramItemData.getString("title");
            if(title != null){
                errCode = openStringPage(paramItemData.getString("title"));
            }
        }

        sendCallback(JSCallFeature.MODIFY_TITLE,callbackMethod,"0",errCode == 0 ? "0" : "1",errCode);
    }

    /**
     * Builds a ShareBaseBean from ParamList fields and passes it to openShare. The reply carries
     * openShare's result, or -3 if sharePage is not allowed for featureType.
     */
    @JavascriptInterface
    public void nativeSharePage(final String jsonParams){
        Logger.error("evvenix_jssdk","nativeSharePage:" + jsonParams);

        final Map<String,Object> params = parseParams(jsonParams);
        final String From = (String)params.get(KEY_FROM);
        final String callbackMethod = (String)params.get(KEY_CALLBACK_METHOD);
        if(!checkRequest(JSCallFeature.SHARE_PAGE,From,callbackMethod)){
            return;
        }

        int    errCode = -3;
        List<Object> methods = JSCallFeature.getFeatures(featureType);
        if(methods == null || !methods.contains(JSCallFeature.SHARE_PAGE)){
            sendCallback(JSCallFeature.SHARE_PAGE, callbackMethod, "0", "1", errCode);
            return;
        }

        JSONObject paramItemData = null;
        ShareBaseBean shareBaseBean = null;
        // Any failure here is only logged, and openShare still runs. If ParamList is absent the
        // bean exists but has no fields set, and if ParamList is not an object the bean stays
        // null.
        try {
            paramItemData = (JSONObject)params.get(KEY_PARAM_LIST);
            shareBaseBean = new ShareBaseBean();
            shareBaseBean.setUrl(paramItemData.getString("url"));
            shareBaseBean.setTitle(paramItemData.getString("title"));
            shareBaseBean.setTitle_long(paramItemData.getString("title_long"));
            shareBaseBean.setImgLink(paramItemData.getString("imgLink"));
            shareBaseBean.setDesc(paramItemData.getString("desc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        errCode = openShare(shareBaseBean);
        sendCallback(JSCallFeature.SHARE_PAGE,callbackMethod,"0",errCode == 0 ? "0" : "1",errCode);
    }

    /**
     * Forwards ParamList to sendJsBroadcast when its dataType is in the feature list and replies
     * with code 0. A disallowed dataType gets -3, and a missing or non-object ParamList gets -2.
     */
    @JavascriptInterface
    public void nativeStrategy(final String jsonParams) {
        Logger.error("evvenix_jssdk", "nativeStrategy:" + jsonParams);
        final Map<String, Object> params = parseParams(jsonParams);
        final String From = (String) params.get(KEY_FROM);
        final String callbackMethod = (String) params.get(KEY_CALLBACK_METHOD);
        if (!checkRequest("nativeStrategy", From, callbackMethod)) {
            return;
        }
        JSONObject paramItemData = null;
        try {
            Object object = params.get(KEY_PARAM_LIST);
            paramItemData = (JSONObject) object;
        } catch (Exception e) {
            sendCallback("nativeStrategy", callbackMethod, "0", "1", -2);
            return;
        }
        if (paramItemData == null) {
            sendCallback("nativeStrategy", callbackMethod, "0", "1", -2);
            return;
        }
        int errCode = 0;
        String name = paramItemData.getString("dataType");
        List<Object> methods = JSCallFeature.getFeatures(featureType);
        if (methods != null && methods.contains(name)) {
            sendJsBroadcast(paramItemData);
        } else {
            errCode = -3;
        }
        sendCallback(name, callbackMethod, "0", errCode == 0 ? "0" : "1", errCode);
    }


    /**
     * The only gate on where a request comes from: From has to be non-empty and contain the SDK
     * marker. On failure a -2 reply is attempted, which is dropped when no callback name was
     * given.
     */
    private boolean checkRequest(String method,String From,String callbackMethod){
        if(TextUtils.isEmpty(From) || !From.contains(KEY_SDK_MARKER)){
            sendCallback(method,callbackMethod,"0","1",-2);
            return false;
        }
        return true;
    }

    /**
     * Without a WebView or a callback name the reply is only logged and dropped. The call is then
     * posted, so loadUrl runs on the thread that handles the WebView's messages, not on the
     * JavaScript bridge thread.
     */
    protected void sendCallback(String method,String callbackMethod,String data,String err,int errCode){
        if(null == webView || TextUtils.isEmpty(callbackMethod)) {
            Log.e(TAG, "jsCallback error[no callbackMethod]");
            return;
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("javascript:" + callbackMethod+"(");
                try {
                    // Each argument is escaped and wrapped in single quotes. Example:
                    // sendCallback("login", "cb", "0", "1", -4) loads
                    // javascript:cb('0','1','login:user logined'). A null data value is sent as
                    // '0'.
                    urlBuilder.append("'" + escapeJs(data != null? data : "0") + "',");
                    urlBuilder.append("'" + escapeJs(err != null ? err : "")+ "',");
                    urlBuilder.append("'" + escapeJs((method != null ? method : "") + ":"+ errorMessage(errCode)) +"'");
                    urlBuilder.append(")");
                    webView.loadUrl(urlBuilder.toString());
                } catch (Exception e) {
                }
            }
        });
    }

    // 转义后作为 JS 单引号字符串参数传入
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped. In the other order the backslash
        // added before a quote would be doubled again, which would end the string early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Never returns null. Empty or malformed JSON gives an empty map, so From is null and
     * checkRequest rejects the request with -2.
     */
    protected Map<String,Object> parseParams(String jsonParams){
        Map<String,Object> params = new HashMap<>();
        try {
            if(!TextUtils.isEmpty(jsonParams)) {
                JSONObject jsonObject = JSONObject.parseObject(jsonParams);
                Iterator<String>    iterator = jsonObject.keySet().iterator();
                if(iterator != null){
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        Object val = jsonObject.get(key);
                        params.put(key,val);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  params;
    }

    /**
     * Builds the full user-info object whose keys come from toFieldName, for example deviceId,
     * clientTime, userId, accessToken, nickname and sex. The game, IMEI and Android-ID values are
     * reachable only one at a time through nativeGetData.
     */
    protected String buildUserInfo(){
        JSONObject data = new JSONObject();

        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_DEVICE_ID),AppManager.getInstance().getUserProvider().getDeviceId());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_CLIENT_TIME),String.valueOf(System.currentTimeMillis()));
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_USER_ID),AppManager.getInstance().getUserProvider().getValidUserId());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_ACCESS_TOKEN),AppManager.getInstance().getUserProvider().getValidAccessToken());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_APP_VERSION),String.valueOf(AppConstants.versionCode));
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_OS_VERSION),String.valueOf(Build.VERSION.SDK_INT));
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_NICKNAME),AppManager.getInstance().getUserProvider().getNickname2());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_PHONE),AppManager.getInstance().getUserProvider().getPhone2());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_QQ),AppManager.getInstance().getUserProvider().getQq2());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_AVATAR),AppManager.getInstance().getUserProvider().getAvatar2());
        data.put(JSCallFeature.toFieldName( JSCallFeature.GET_SEX),AppManager.getInstance().getUserProvider().getSex2());
        return  data.toJSONString();
    }

    /**
     * Maps an error code to the text placed after "method:" in replies. Codes without a case,
     * including positive ones, give an empty string.
     */
    protected String   errorMessage(int code){
        String s = "";
        switch (code){
            case 0:
                s = "ok";
                break;
            case -1:
                s = "user has cancled";
                break;
            case -2:
                s = "parameter error";
                break;
            case -3:
                s = "unsupported methods";
                break;
            case -4:
                s = "user logined";
                break;
            case -9:
                s = "unknown error";
                break;
            default:
                break;
        }
        return  s;
    }

    /**
     * The callback is registered before onItemClicked, so a result fired during or after that call
     * finds it waiting. The reply uses the dataType name and sends err "0" only for code 0.
     */
    private void handleUpOperate(final JSONObject paramItemData, final String name, final String callbackMethod) {
        registerCallback(JSCallType.NATIVE_UPOPERATE, new Callback() {
            @Override
            public void onResult(String data, int code) {
                if(code == 0){
                    sendCallback(name, callbackMethod, "0", "0", code);
                }else {
                    sendCallback(name, callbackMethod, "0", "1", code);
                }
            }
        });
        onItemClicked(paramItemData);
    }

    /**
     * An empty or "0" dataId opens page code 9 with no bundle. Any other value is passed as
     * room_id to page code 8. context has to be an Activity, because it is cast without a check.
     */
    protected int openLive(JSONObject paramItemData){
        String dataId = paramItemData.getString("dataId");
        if(TextUtils.isEmpty(dataId) || "0".equals(dataId)) {
            AppManager.getInstance().getUserCache().openPage((Activity) context,9,null);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("room_id",dataId);
            AppManager.getInstance().getUserCache().openPage((Activity) context,8,bundle);

        }
        return 0;
    }
    /**
     * Follows the same pattern as openLive: an empty or "0" dataId opens page code 13, and any
     * other value goes as define_id to page code 12. The method always returns 0.
     */
    protected int openSnatch(JSONObject paramItemData){
        String dataID = paramItemData.getString("dataId");
        if(TextUtils.isEmpty(dataID)||"0".equals(dataID)){
            AppManager.getInstance().getUserCache().openPage((Activity) context,13,null);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("define_id",dataID);
            AppManager.getInstance().getUserCache().openPage((Activity) context,12,bundle);
        }
         return  0;
    }

    /**
     * Passes the whole ParamList object to the message handler and always reports success.
     */
    public int openDownloader(JSONObject data){
            AppManager.getInstance().getMessageHandler().startWithJson(context,data);
        return  0;
    }
}
