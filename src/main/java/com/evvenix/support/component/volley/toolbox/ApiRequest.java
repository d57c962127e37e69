/*
 * Sends an API call as a Request<String>: the params come from getParams, the raw body is decoded
 * as UTF-8 and paired with a cache entry from HeaderParser, and deliverResponse hands the text to
 * the listener. Before that, a reply whose JSON code reads "200" is saved to ResponseCache under
 * the request info, which stays null unless setRequestInfo is called.
 */
package com.evvenix.support.component.volley.toolbox;

import android.content.Context;

import com.evvenix.readstatus.ResponseCache;
import com.evvenix.support.component.volley.NetworkResponse;
import com.evvenix.support.component.volley.Request;
import com.evvenix.support.component.volley.VolleyResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request for an API reply as text. The params are sent as a form body. When a request info
 * (the request's query URL) is set, a reply with code "200" is stored in {@link ResponseCache}
 * under it, so a later request for the same URL can be answered from there.
 */
public class ApiRequest extends Request<String> {

    private final VolleyResponse.ResponseListener<String> mListener;

    private final Map<String, String> mParams;

    private final Context mContext;

    private String mRequestInfo;

    public ApiRequest(int method, String url, VolleyResponse.ResponseListener<String> listener,
            VolleyResponse.ErrorListener errorListener, Map<String, String> params, Context context) {
        super(method, url, errorListener);
        mListener = listener;
        // May be null, since the shorter constructors pass null.
        mParams = params;
        mContext = context;
    }

    public ApiRequest(int method, String url, VolleyResponse.ResponseListener<String> listener,
            VolleyResponse.ErrorListener errorListener, Context context) {
        this(method, url, listener, errorListener, null, context);
    }

    public ApiRequest(String url, VolleyResponse.ResponseListener<String> listener,
            VolleyResponse.ErrorListener errorListener, Context context) {
        this(Method.GET, url, listener, errorListener, null, context);
    }

    public void setRequestInfo(String requestInfo) {
        mRequestInfo = requestInfo;
    }

    public String getRequestInfo() {
        return mRequestInfo;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected void onPreExecute() {
        // The listener is optional; when it is null the start and response callbacks are skipped.
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @Override
    protected VolleyResponse<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Always UTF-8; the Content-Type charset is not consulted. The catch falls back to the
            // platform default charset.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // parseCacheHeaders returns null for an uncacheable reply, and the success then carries no
        // cache entry.
        return VolleyResponse.success(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The cache is written before the listener runs, and only when a request info and a
        // context are both set.
        if (mRequestInfo != null && mContext != null && isOk(response)) {
            ResponseCache.saveCache(mRequestInfo, response, mContext);
        }
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /**
     * A reply with "code":"200" and one with the number 200 both pass, since optString turns 200
     * into "200"; a missing code gives "" and text that is not a JSON object throws, so both yield
     * false.
     */
    private static boolean isOk(String response) {
        try {
            return "200".equals(new JSONObject(response).optString("code"));
        } catch (Exception e) {
            return false;
        }
    }
}
