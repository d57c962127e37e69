/*
 * Builds the app's HTTP API calls and queues them on one shared request queue, created on first
 * use. Public entry points pick a base URL and an API version. The version defaults to "v1" and is
 * overridden by the first extra string argument. Each entry point then goes through
 * requestWithCache, postWithQuery or RequestFactory.createRequest. URLs are assembled from the
 * "api" parameter and global app constants by buildApiUrl, buildQueryUrl and buildPathUrl.
 * addCommonParams writes the shared fields into the caller's own map before it becomes the request
 * parameters. An api flagged true in cachedApis is answered from a local mock asset instead of the
 * network.
 */
package com.evvenix.support.component.volley;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.AppConstants;
import com.evvenix.AppGlobals;
import com.evvenix.AppState;
import com.evvenix.base.ApiFilter;
import com.evvenix.base.ApiMethods;
import com.evvenix.base.ApiUtils;
import com.evvenix.readstatus.ResponseCache;
import com.evvenix.support.component.volley.dao.CheckClockManager;
import com.evvenix.support.component.volley.toolbox.ApiPostRequest;
import com.evvenix.support.component.volley.toolbox.ApiRequest;
import com.evvenix.support.component.volley.toolbox.FutureRequest;
import com.evvenix.support.component.volley.toolbox.Volley;
import com.evvenix.utils.AssetReader;
import com.evvenix.utils.Logger;
import com.evvenix.utils.NetworkUtils;
import com.evvenix.utils.NumberUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ApiRequests {

	/**
	 * Created on first use by getRequestQueue; every method here adds its request through that
	 * getter, so they all share this one queue.
	 */
	private static RequestFuture requestQueue = null;

	/**
	 * Synchronized so that two threads calling at the same time cannot each create a queue; later
	 * calls return the same instance.
	 */
	synchronized public static RequestFuture getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(AppGlobals.getInstance().getContext());
		}

		return requestQueue;

	}

	/**
	 * Delegates to the queue's cancelAll with the tag that the request methods below set through
	 * setTag.
	 */
	public static void cancelAll(String tag) {
		getRequestQueue().cancelAll(tag);
	}

	/**
	 * Posts to the secretKey base URL, with the game subdomain inserted by appendGameParam when
	 * that api needs it. It never reads ResponseCache, but an api flagged in cachedApis is
	 * answered from its mock asset instead.
	 */
	public static void postApi(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, String... params2) {
		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		String api = params.get("api");
		// A missing entry and a false flag both mean a real request; the null check avoids
		// unboxing a null Boolean.
		if (cachedApis.get(api) != null && cachedApis.get(api)) {
			// The asset is named after the api value, so api "12" reads "12.json". An empty file
			// still fires onStart but never onResponse, and no error listener is called.
			String response = AssetReader.readMockFile(AppGlobals.getInstance().getContext(), api + ".json");
			listener.onStart();
			if (!TextUtils.isEmpty(response)) {
				listener.onResponse(response);
			}
		} else {
			// Java evaluates arguments left to right, so the URL is built from params before
			// addCommonParams adds the shared fields to the same map.
			ApiRequest request = RequestFactory.createRequest(1,
					appendGameParam(buildApiUrl(ApiMethods.secretKey, params), params), listener,
					errorListener, addCommonParams(params, version), AppGlobals.getInstance().getContext());
			request.setTag(tag);
			getRequestQueue().add(request);
		}

	}

	/**
	 * Sends the given URL unchanged with method 0, no parameters and no common fields. The reply
	 * goes to the listener without RequestFactory's code check.
	 */
	public static void getRaw(String url, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener) {
		ApiRequest request = new ApiRequest(0, url, listener, errorListener,
				AppGlobals.getInstance().getContext());
		request.setTag(tag);
		getRequestQueue().add(request);

	}

	/**
	 * requestWithCache with the secretKey base URL; shouldCache lets a ResponseCache hit answer
	 * without going to the network.
	 */
	public static void requestApi(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, boolean shouldCache, String... params2) {
		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		requestWithCache(ApiMethods.secretKey, params, tag, listener, errorListener, shouldCache, version);

	}

	/**
	 * Same as requestApi but fixed to API version "v2", with no optional version argument.
	 */
	public static void requestApiV2(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, boolean shouldCache) {
		requestWithCache(ApiMethods.secretKey, params, tag, listener, errorListener, shouldCache, "v2");

	}

	/**
	 * The caller chooses the base URL, but requestWithCache may still insert the game subdomain
	 * into it.
	 */
	public static void requestApiWithBase(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, boolean shouldCache, String baseUrl,
			String... params2) {

		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		requestWithCache(baseUrl, params, tag, listener, errorListener, shouldCache, version);

	}

    /**
     * Maps an api value to true when its answer should come from a mock asset file; postApi and
     * requestWithCache read it.
     */
    private static HashMap<String, Boolean> cachedApis = new HashMap<>();

	 /**
     * 将 game 词插入到 http:// 之后，比如：http://api.example ---> http://<game>.api.example
     * 若原先已经含有 game 词，则不插入。
     *
     */
    private static String appendGameParam(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null) {
            return url;
        }

        boolean needGameParam = false;
        try {
            needGameParam = ApiFilter.needsGameParam(params != null ? params.get("api") : "");
            if (!needGameParam) {
                return url;
            }

            String game = params.get("params[game]");
            if (TextUtils.isEmpty(game)) {
                return url;
            }

            String startString = "http://";
            if (url.startsWith(startString) && !url.startsWith(game, startString.length())) {
                StringBuilder sb = new StringBuilder(url);
                sb.insert(startString.length(), game + ".");
                url = sb.toString();
            }
        } catch (Exception e) {
        }

        return url;
    }

	/**
	 * Chooses the route: first the mock asset, then, if shouldCache is set, a ResponseCache lookup
	 * keyed by the full query URL, and a network post through postWithQuery only on a miss. A
	 * cache hit calls onResponse without onStart, whereas the mock path calls onStart first.
	 */
	private static void requestWithCache(String baseUrl, Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, boolean shouldCache, String version) {

        String api = params.get("api");
		if (cachedApis.get(api) != null && cachedApis.get(api)) {
            listener.onStart();
            String response = AssetReader.readMockFile(AppGlobals.getInstance().getContext(), api + ".json");
            if(!TextUtils.isEmpty(response)){
                listener.onResponse(response);
            }
        } else {
            // The subdomain is inserted once here so the cache key and the posted URL use the same
            // host.
            final String realBaseUrl = appendGameParam(baseUrl, params);
            if (shouldCache) {
                // On Wi-Fi the lookup also passes the api value parsed as an int; on other
                // networks the two-argument lookup is used. In both cases empty cached text falls
                // back to postWithQuery.
                if (NetworkUtils.isWifi(AppGlobals.getInstance().getContext())) {
                    final int type = NumberUtils.parseInt(params.get("api"));
                    String response = ResponseCache.getCachedResponse(buildQueryUrl(realBaseUrl, params), type,
                            AppGlobals.getInstance().getContext());

                    if (!TextUtils.isEmpty(response)) {
                        listener.onResponse(response);
                    } else {
                        postWithQuery(realBaseUrl, params, tag, listener, errorListener, version);
                    }
                } else {
                    String response = ResponseCache.getCachedResponse(buildQueryUrl(realBaseUrl, params),
                            AppGlobals.getInstance().getContext());

                    if (!TextUtils.isEmpty(response)) {
                        listener.onResponse(response);
                    } else {
                        postWithQuery(realBaseUrl, params, tag, listener, errorListener, version);
                    }
                }

            } else {
                postWithQuery(realBaseUrl, params, tag, listener, errorListener, version);
            }
        }
	}

	/**
	 * The request posts to the short buildApiUrl address. The full query URL is stored through
	 * setRequestInfo. That URL is computed before addCommonParams runs, so it is the same string
	 * requestWithCache used as its cache key.
	 */
	private static void postWithQuery(String baseUrl, Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, String version) {

		String url = buildQueryUrl(baseUrl, params);
		ApiRequest request = RequestFactory.createRequest(1,
				buildApiUrl(baseUrl, params), listener, errorListener, addCommonParams(params, version),
				AppGlobals.getInstance().getContext());
		request.setTag(tag);
		request.setRequestInfo(url);
		getRequestQueue().add(request);
	}

	private static void postPromotionConfirm(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, String baseUrl) {

		String url = buildQueryUrl(baseUrl, params);
		ApiRequest request = RequestFactory.createRequest(1,
				buildPromotionUrl(params, baseUrl), listener, errorListener, addCommonParams(params),
				AppGlobals.getInstance().getContext());
		request.setTag(tag);
		request.setRequestInfo(url);
		getRequestQueue().add(request);
	}

	private static String buildPromotionUrl(Map<String, String> params, String baseUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("?api=");
		sb.append(params.get("api"));
		sb.append("&type=promotionDownloadConfirm");
		sb.append("&module=ad");

		sb.append("&game=");
		sb.append(AppConstants.appPath);

		sb.append("&platformVersion=");
		sb.append(AppConstants.versionCode);

		return sb.toString();
	}

	/**
	 * Uses the same URL as postApi but sends it through ApiPostRequest with the v1 common fields.
	 * prepare() runs before the request is queued. No game subdomain is inserted and no mock asset
	 * is checked.
	 */
	public static void postForm(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener) {
		String url = buildApiUrl(ApiMethods.secretKey, params);

		ApiPostRequest request = new ApiPostRequest(1, url, listener, errorListener,
				addCommonParams(params), AppGlobals.getInstance().getContext());
		request.setTag(tag);
		request.prepare();
		getRequestQueue().add(request);
	}

	/**
	 * Uses the sessionId base URL with shouldCache fixed to false; getApiCached lets the caller
	 * turn the cache lookup on.
	 */
	public static void getApi(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, String... params2) {
		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		requestWithCache(ApiMethods.sessionId, params, tag, listener, errorListener, false, version);

	}

	public static void getApiCached(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, boolean shouldCache, String... params2) {
		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		requestWithCache(ApiMethods.sessionId, params, tag, listener, errorListener, shouldCache, version);

	}

	/**
	 * Uploads to the secretKey base URL.
	 */
	public static void uploadFile(final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, File file, Map<String, String> params,
			final String tag) {
		uploadFile(listener, errorListener, file, params, tag, ApiMethods.secretKey);
	}

	/**
	 * The address comes from buildPathUrl, which carries no userId and adds the encoded device
	 * model. The file is sent with the v1 common fields through MultipartUploadRequest.
	 */
	public static void uploadFile(final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, File file, Map<String, String> params,
			final String tag, String baseUrl) {
		String url = buildPathUrl(params, baseUrl);
		MultipartUploadRequest request = new MultipartUploadRequest(url, errorListener, listener, file,
				addCommonParams(params), AppGlobals.getInstance().getContext());
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	/**
	 * Produces base?api=…&game=…&userId=…&platformVersion=…; for example base "B", api "7",
	 * appPath "g", user "5" and versionCode 30 give B?api=7&game=g&userId=5&platformVersion=30.
	 * Values are appended without URL encoding.
	 */
	public static String buildApiUrl(String baseUrl, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
            String api = params.get("api");
			// 已切换且是特殊接口时，使用另一个地址，并把 params 参数拼到 URL 上
			if (AppConstants.hasUpdated && ApiUtils.isSpecialApi(api)) {
				sb.append(ApiMethods.osVersion);
			} else {
				sb.append(baseUrl);
			}
			sb.append("?");
			sb.append("api=");
			sb.append(api);

			sb.append("&game=");
			sb.append(AppConstants.appPath);

			sb.append("&userId=");
			sb.append(AppGlobals.getInstance().getUserId());

			sb.append("&platformVersion=");
			sb.append(AppConstants.versionCode);
			// The key test is a substring match, so keys such as params[game] qualify, and they
			// are appended in the map's iteration order.
			if (AppConstants.hasUpdated && ApiUtils.isSpecialApi(api)) {
				for (String key : params.keySet()) {
					if (key.contains("params")) {
						String value = params.get(key);
						sb.append("&".concat(key) + "=");
						sb.append(value);
					}

				}
			}

		} catch (Exception e) {
			// A failure returns whatever was appended so far, which is "" when params is null.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Unlike buildApiUrl, it has no userId and no special-api switch. It appends Build.MODEL,
	 * URL-encoded as UTF-8, under the key modle_. If encoding throws, the URL ends at
	 * platformVersion.
	 */
	public static String buildPathUrl(Map<String, String> params, String baseUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("?api=");
		sb.append(params.get("api"));

		sb.append("&game=");
		sb.append(AppConstants.appPath);

		sb.append("&platformVersion=");
		sb.append(AppConstants.versionCode);
        try {
            String model = URLEncoder.encode(Build.MODEL, "UTF-8");
            sb.append("&modle_=").append(model);
        } catch (Exception e) {
        }
        return sb.toString();
	}

	/**
	 * Appends every params entry after the buildApiUrl address, so api appears twice: {api=7} on
	 * base B gives B?api=7&game=…&platformVersion=…&api=7. The "?" branch is used only when the
	 * built address has no "?", for example when buildApiUrl returned "".
	 */
	public static String buildQueryUrl(String baseUrl, Map<String, String> params) {
		String url = buildApiUrl(baseUrl, params);
		StringBuilder sb = new StringBuilder(url);
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (sb.toString().contains("?")) {
				sb.append("&" + (String) entry.getKey() + "=" + (String) entry.getValue());
			} else {
				sb.append("?" + (String) entry.getKey() + "=" + (String) entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Fixes the version to "v1"; like the private overload, it writes into the caller's map and
	 * returns that same map.
	 */
	public static Map<String, String> addCommonParams(Map<String, String> params) {
		return addCommonParams(params, "v1");
	}

	/**
	 * Overwrites any existing keys of the same names and returns the map it was given. A null user
	 * id becomes "0" and a null token becomes "". time comes from CheckClockManager.getRightTime,
	 * whereas addCommonPairs uses System.currentTimeMillis.
	 */
	private static Map<String, String> addCommonParams(Map<String, String> params, String version) {
		params.put("apiVersion", version);
		params.put("game", AppConstants.appPath);
		params.put("os", "android");
		params.put("osVersion", "" + Build.VERSION.SDK_INT);

		try {
			String userId = AppGlobals.getInstance().getUserId();
			if (userId != null) {
				params.put("userId", userId);
			} else {
				params.put("userId", "0");
			}

			String userToken = AppGlobals.getInstance().getUserToken();
			if (userToken != null) {
				params.put("userToken", userToken);
			} else {
				params.put("userToken", "");
			}
		} catch (Exception e) {
			params.put("userId", AppConstants.lastVersion);
			params.put("userToken", AppConstants.lastChannel);
		}

        // A failure reading the device id is printed and leaves deviceId unset; a null or empty id
        // is sent as "".
        try {
            String deviceId = AppGlobals.getInstance().getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
            params.put("deviceId", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

		params.put("sign", "");
		params.put("time", "" + CheckClockManager.getRightTime());

		params.put("platform", "3");
		params.put("platformVersion", String.valueOf(AppConstants.versionCode));
		// The market value is the channel that WalleChannelReader reads for this app's context.
		params.put("market", WalleChannelReader.getChannel(AppGlobals.getInstance().getContext()));
		params.put("spaceId", AppState.getLastUrl());
		params.put("appAlias", "batch_app");
		return params;
	}

	/**
	 * List version of addCommonParams with fewer fields. Because it appends, a name already in the
	 * list is added a second time. If reading the user throws, userId and/or userToken are missing
	 * from the list.
	 */
	public static ArrayList<BasicNameValuePair> addCommonPairs(ArrayList<BasicNameValuePair> params,
			String version) {
		params.add( new BasicNameValuePair("apiVersion", version));
		params.add( new BasicNameValuePair("game", AppConstants.appPath));
		params.add( new BasicNameValuePair("os", "android"));
		try {
			params.add( new BasicNameValuePair("userId", AppGlobals.getInstance().getUserId()));
			params.add( new BasicNameValuePair("userToken", AppGlobals.getInstance().getUserToken()));
		} catch (Exception e) {
		}
		params.add( new BasicNameValuePair("sign", ""));
		params.add( new BasicNameValuePair("platformVersion",  String.valueOf(AppConstants.versionCode)));
		params.add( new BasicNameValuePair("time", "" + System.currentTimeMillis()));
		params.add( new BasicNameValuePair("platform", ""));
		return params;
	}

	/**
	 * Parses with fastjson into an instance of cls; any parse error is logged and null is
	 * returned, so callers must check for null.
	 */
	public static Object parseJsonObject(String tmpResp, Class<?> cls) {
		try {
			return JSON.parseObject(tmpResp, cls);
		} catch (Exception e) {
			Logger.error("parseJsonObject error" + e.getMessage());
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Copies each top-level key with its value as text from getString, so a nested object comes
	 * back as its JSON text. Null or unparseable input gives an empty map rather than null.
	 */
	public static HashMap<String, String> parseJsonToMap(String result) {
		HashMap<String, String> values = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(result);
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				values.put(key, json.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return values;
	}

	/**
	 * Blocks for up to 10 s and returns "" on timeout or failure, so it must not run on the main
	 * thread. The future listens to the request and is completed by its answer.
	 */
	public static String requestSync(Map<String, String> params) {
		// Starts as "", so a timeout, an interruption or a failed request leaves "" as the result.
		String result = "";
		FutureRequest<String> future = FutureRequest.create();

		// Because it goes through RequestFactory, a reply whose code is not "200" reaches the
		// future through its error-listener side rather than as a result.
		ApiRequest request = RequestFactory.createRequest(1,
				buildApiUrl(ApiMethods.secretKey, params), future, future, addCommonParams(params),
				AppGlobals.getInstance().getContext());
		future.setRequest(request);

		getRequestQueue().add(request);

		try {
			result = future.get(10000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			// 中断或超时时返回空字符串
		}
		return result;

	}

	/**
	 * Sends method 0 to the full query URL built from url and params. It has no tag set and no
	 * common fields, and it skips RequestFactory's code check.
	 */
	public static void getWithQuery(Map<String, String> params, String url,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener) {

		url = buildQueryUrl(url, params);
		ApiRequest request = new ApiRequest(0, url, listener, errorListener, params,
				AppGlobals.getInstance().getContext());
		request.setRequestInfo(url);
		getRequestQueue().add(request);
	}

	/**
	 * Same request as postApi's network branch, but the mock-asset check is skipped.
	 */
	public static void postApiTagged(Map<String, String> params, final String tag,
			final VolleyResponse.ResponseListener<String> listener,
			final VolleyResponse.ErrorListener errorListener, String... params2) {
		String version = "v1";
		if (params2.length > 0) {
			version = params2[0];
		}
		ApiRequest request = RequestFactory.createRequest(1,
				appendGameParam(buildApiUrl(ApiMethods.secretKey, params), params), listener,
				errorListener, addCommonParams(params, version), AppGlobals.getInstance().getContext());
		request.setTag(tag);
		getRequestQueue().add(request);

	}

}
