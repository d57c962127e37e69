/*
 * Fetches adverts, sends tracking reports and target-content requests, and passes each outcome to
 * the request status listener under the caller's requestId. Advert fetches go through ApiRequests;
 * the response is parsed into AdvertListBean, and saveAdvertData starts image caching for the
 * first advert before listeners are told. Report and target-content calls build
 * UserAgentStringRequest objects on one static queue that all instances share, created lazily by
 * getRequestQueue. The constructor reads and keeps the WebView user agent through getUA. onDestroy
 * cancels the ApiRequests traffic tagged with this class name and drops the listener.
 */
package com.evvenix.advert.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppGlobals;
import com.evvenix.advert.UserAgentStringRequest;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.activity.AdvertPicCache;
import com.evvenix.advert.bean.AdvertDetailBean;
import com.evvenix.advert.bean.AdvertListBean;
import com.evvenix.advert.bean.FeedsDetailBean;
import com.evvenix.advert.bean.GDTTargetContent;
import com.evvenix.advert.bean.ImageDetailBean;
import com.evvenix.advert.bean.MaterialsDetailBean;
import com.evvenix.base.ApiMethods;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.RequestQueue;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.toolbox.HurlStack;
import com.evvenix.support.component.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AdvertDao extends BaseDao {

    /**
     * Context used only by getUA to build a WebView; the type accepts any Context, not just an
     * activity.
     */
    private Context mActivity;
    public static final String UA_AGENT = "User-Agent";

    /**
     * 广告上报使用的请求队列
     */
    private static RequestQueue mVolleyQueue = null;

    /**
     * Cached user agent string. While it stays empty, each getUA call tries again to read it.
     */
    private String uaValue = "";

    /**
     * getUA runs here, so the WebView is created on the constructing thread; its return value is
     * discarded and only the cached uaValue is kept.
     */
    public AdvertDao(Context context) {
        mActivity = context;
        getUA();
    }


    /**
     * Sends a GET to url with two empty maps and parses the body as GDTTargetContent; the listener
     * sees success only when ret is 0.
     */
    public void requestTargetContent(String url, final int requestId) {
        HashMap<String, String> header = new HashMap<>();
        HashMap<String , String> param = new HashMap<>();
        advertGetReport(header, param, AdvertDao.class.getSimpleName(), new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            @Override
            public void onResponse(String response) {
                handleTargetContentResponse(response);
            }

            private void handleTargetContentResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    GDTTargetContent result = parseJsonObject(response,
                            GDTTargetContent.class);
                    // A null parse result or a non-zero ret both become onError with a null
                    // VolleyError, so listeners must handle a null error. For example, ret 0
                    // reaches onSuccess with the parsed object, while ret 1 reaches onError(null,
                    // requestId).
                    if ((result == null) || (result.getRet() != 0)) {
                        getRequestStatusListener().onError(null, requestId);
                    } else {
                        getRequestStatusListener().onSuccess(requestId, result);
                    }
                } else {
                    // An empty body is treated as an error here, unlike the advert and report
                    // paths, which report it as success with null.
                    getRequestStatusListener().onError(null, requestId);
                }
            }

        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, url);
    }


    /**
     * @param params
     * @param advertSources 广告投放平台来源
     * @param requestId
     * @param cacheKey
     */
    public void requestAdvertContent(Map params, String advertSources, final int requestId,final String cacheKey) {
        // Changes the caller's map in place: any existing api entry is replaced by
        // ApiMethods.adsGet.
        params.put("api", ApiMethods.adsGet);
        ApiRequests.requestApi(params, advertSources, new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            @Override
            public void onResponse(String response) {
                handleAdvertResponse(response);
            }

            private void handleAdvertResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    AdvertListBean result = parseJsonObject(response,
                            AdvertListBean.class);
                    // Caching starts before onSuccess, so image caching is already under way when
                    // listeners receive the result. saveAdvertData does nothing for a null result
                    // or null data, and onSuccess still fires with that result.
                    saveAdvertData(result, cacheKey);
                    getRequestStatusListener().onSuccess(requestId, result);
                } else {
                    // An empty body counts as success with a null result, so listeners must check
                    // for null rather than rely on onError.
                    getRequestStatusListener().onSuccess(requestId, null);
                }
            }

        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, false, ApiMethods.sourceTag);
    }

    /**
     * 保存广告的图片和资源
     * @param result
     */
    public void saveAdvertData(AdvertListBean result,String cacheKey) {
        // Any exception in the steps below ends the method without caching anything, such as
        // get(0) on an empty data or materials list, or a null list for the chosen type.
        try {
            if (result != null && result.getData() != null) {
                List<AdvertDetailBean> dataList = result.getData();
                if (dataList != null) {
                    //取第一条广告，缓存其图片
                    AdvertDetailBean advertResult = dataList.get(0);
                    // Stamped before toJSONString below, so the cached JSON carries this start
                    // time in seconds.
                    advertResult.setAdvertStartTime(System.currentTimeMillis() / 1000);
                    if (advertResult != null) {
                        // Only the first material decides which images are cached.
                        MaterialsDetailBean materials = advertResult.getMaterials().get(0);
                        String type = materials.getType();
                        List<ImageDetailBean> imgList = new ArrayList<>();
                        //单图片广告
                        if (AdvertManager.TYPE_IMG.equals(type)) {
                            // Only the single image, multi image and feeds types add images here;
                            // any other type leaves imgList empty, and an empty URL list is then
                            // passed to the cache.
                            imgList.addAll(materials.getImg());
                        } else if (AdvertManager.TYPE_MULTI_IMG.equals(type)) {
                            // Takes only the first multi-image group; any images in later groups
                            // are not added.
                            List<ImageDetailBean> imgs = materials.getMulti_img().get(0).getImgs();
                            imgList.addAll(imgs);
                        } else if (AdvertManager.TYPE_FEEDS.equals(type)) {
                            FeedsDetailBean feeds = materials.getFeeds().get(0);
                            imgList.addAll(feeds.getImgs());
                        }
                        // If encoding the material or serializing the result throws, the matching
                        // string keeps this initial value and caching still goes ahead with it.
                        String  material = "";
                        String  advertJson = "";
                        try {
                            material = AdvertManager.encodeMaterial(JSONObject.toJSONString(materials));
                        } catch (Exception e) {
                        }
                        try {
                            advertJson = JSONObject.toJSONString(result);
                        } catch (Exception e) {
                        }
                        //图片地址集合
                        List<String> imgDataList = new ArrayList<>();
                        //收集非空的图片地址
                        for (ImageDetailBean bean : imgList) {
                            String imgUrl = bean.getUrl();
                            // Null and empty URLs are skipped, so images with URLs a.jpg and an
                            // empty string yield a one-item list. The list, cacheKey, serialized
                            // result and encoded material are then handed together to
                            // AdvertPicCache.cacheImagesAsync.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                imgDataList.add(imgUrl);
                            }
                        }
                        //开始进行缓存图片
                        AdvertPicCache.cacheImagesAsync(imgDataList, cacheKey , advertJson , material);
                    }
                }
            }
        } catch (Exception exception) {
            Log.e("" ,"");
        }
    }


    /**
     * 用于广告的数据上传操作
     */
    public void sendPostAdvertReport(Map params,Map<String ,String> header , String advertSources, final int requestId) {
        // advertSources is used as the request URL, params become the POST parameters, header
        // becomes the request headers, and the class name is the tag.
        advertPostReport(params, header, AdvertDao.class.getSimpleName(), new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            @Override
            public void onResponse(String response) {
                handleReportResponse(response);
            }

            private void handleReportResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // Any non-empty body counts as success whatever its content, and an empty body
                    // succeeds with null; only a transport failure reaches onError.
                    BaseBean result = parseJsonObject(response, BaseBean.class);
                    getRequestStatusListener().onSuccess(requestId, result);
                } else {
                    getRequestStatusListener().onSuccess(requestId, null);
                }
            }

        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, advertSources);
    }


    /**
     * 用于广告的数据上传操作
     */

    public void sendGetAdvertReport(Map params,Map<String ,String> header , String advertSources, final int requestId) {
        // Same flow as the POST version, but built by advertGetReport with method 0, again using
        // advertSources as the URL.
        advertGetReport(params, header, AdvertDao.class.getSimpleName(), new VolleyResponse.ResponseListener<String>() {
            @Override
            public void onStart() {
                getRequestStatusListener().onStart(requestId);
            }

            @Override
            public void onResponse(String response) {
                handleReportResponse(response);
            }

            private void handleReportResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BaseBean result = parseJsonObject(response, BaseBean.class);
                    getRequestStatusListener().onSuccess(requestId, result);
                } else {
                    getRequestStatusListener().onSuccess(requestId, null);
                }
            }

        }, new VolleyResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getRequestStatusListener().onError(error, requestId);
            }
        }, advertSources);
    }

    /**
     * Static, so reports can be sent without a DAO instance. The request gets the application
     * context from AppGlobals, not the DAO's own context.
     */
    public static void advertPostReport(Map<String, String> mParams,  Map<String, String> mHeaders ,String tag,
                                        VolleyResponse.ResponseListener<String> responseListener,
                                        VolleyResponse.ErrorListener errorListener, String url) {
        // Parameters are encoded as the request body, with url as the target.
        // 1 = POST
        UserAgentStringRequest request = new UserAgentStringRequest(1,
                url, responseListener, errorListener, mParams, AppGlobals
                .getInstance().getContext() ,mHeaders);
        request.setTag(tag);
        // Goes to the shared queue, which getRequestQueue builds on first use.
        getRequestQueue().add(request);
    }


    /**
     * Mirrors advertPostReport with method 0; the second map fills the same constructor slot that
     * mHeaders fills there.
     */
    public static void advertGetReport(Map<String, String> mParams, Map<String, String> param , String tag,
                                       VolleyResponse.ResponseListener<String> responseListener,
                                       VolleyResponse.ErrorListener errorListener, String url) {
        // 0 = GET
        UserAgentStringRequest request = new UserAgentStringRequest(0,
                url, responseListener, errorListener, mParams, AppGlobals
                .getInstance().getContext(), param);
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * 获取使用自定义SSL的请求队列，失败时使用默认队列
     */
    public static synchronized RequestQueue getRequestQueue() {
        // The synchronized method plus this null check mean only one queue is created even when
        // threads race, and every later call reuses it.
        if (mVolleyQueue == null) {
            try {
                // Any exception while building the stack with the custom socket factory falls back
                // to the default Volley queue.
                HurlStack mStack = new HurlStack(null, createSslSocketFactory());
                mVolleyQueue = Volley.newRequestQueue(AppGlobals.getInstance().getContext(), mStack);
            } catch (Exception e) {
                mVolleyQueue = Volley.newRequestQueue(AppGlobals.getInstance().getContext());
            }
        }
        return mVolleyQueue;
    }

    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            // On NoSuchAlgorithmException or KeyManagementException the method returns null
            // instead of throwing, so these failures never reach the caller's try block.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
        }
        return socketFactory;
    }

    @Override
    public void onDestroy(String tag) {
        // The tag argument is not used; cancellation targets only ApiRequests entries tagged with
        // this class name, such as those from requestAdvertContent.
        ApiRequests.cancelAll(AdvertDao.class.getSimpleName());
        // Reports on the shared queue still go out; their callbacks reach a no-op listener.
        mIRequestStatusListener = null;
    }

    /**
     * The first successful call builds a WebView, reads its user agent and caches it in uaValue.
     * With a null context it returns an empty string and caches nothing. If the WebView throws, it
     * returns the still-empty uaValue, so the next call tries again.
     */
    public String getUA() {
        if (TextUtils.isEmpty(uaValue)) {
            try {
                if (mActivity == null) {
                    return "";
                } else {
                    WebView mWebView = new WebView(mActivity);
                    mWebView.layout(0, 0, 0, 0);
                    WebSettings mWebSettings = mWebView.getSettings();
                    uaValue = mWebSettings.getUserAgentString();
                    return uaValue;
                }
            } catch (Exception e) {
                return uaValue;
            }
        } else {
            return uaValue;
        }
    }
}
