/*
 * Sends a string API request whose headers combine the base request's headers with the caller's
 * extra headers. It also adds a User-Agent from AdvertManager.userAgent when the caller supplied
 * none. The constructors only store the extra headers and the context. getHeaders does the merging
 * each time headers are requested, and it keeps the agent string on the instance after the first
 * non-empty read. Response bodies go on to the listener unchanged.
 */
package com.evvenix.advert;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.support.component.volley.AuthFailureError;
import com.evvenix.support.component.volley.VolleyResponse;
import com.evvenix.support.component.volley.toolbox.ApiRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAgentStringRequest extends ApiRequest {
    private static final String USER_AGENT_HEADER = "User-Agent";

    /**
     * Serves only as a guard: the shared agent string is read only while this is non-null.
     */
    private Context context;

    /**
     * Filled lazily from AdvertManager.userAgent. While it is still empty it is re-read on every
     * getHeaders call, and once non-empty it is reused.
     */
    private String cachedUserAgent;

    /**
     * May be null, in which case only the User-Agent fallback is applied to the default headers.
     */
    private Map<String, String> extraHeaders;

    public UserAgentStringRequest(int method, String url, VolleyResponse.ResponseListener<String> listener, VolleyResponse.ErrorListener errorListener, Context context, Map<String, String> headers) {
        super(method, url, listener, errorListener, context);
        this.extraHeaders = headers;
        this.context = context;
    }

    public UserAgentStringRequest(int method, String url, VolleyResponse.ResponseListener<String> listener, VolleyResponse.ErrorListener errorListener, Map<String, String> params, Context context, Map<String, String> headers) {
        super(method, url, listener, errorListener, params, context);
        this.extraHeaders = headers;
        this.context = context;
    }

    public UserAgentStringRequest(String url, VolleyResponse.ResponseListener<String> listener, VolleyResponse.ErrorListener errorListener, Context context, Map<String, String> headers) {
        super(url, listener, errorListener, context);
        this.extraHeaders = headers;
        this.context = context;
    }

    @Override
    protected void deliverResponse(String stringResponse) {
        // Tries to parse the body as JSON. A parse failure is only printed, so the raw string
        // reaches the listener either way.
        try {
            final JSONObject response = new JSONObject(stringResponse);
            response.optString("code");
            response.optString("message");

        } catch (Exception e) {
            e.printStackTrace();

        }
        super.deliverResponse(stringResponse);
    }

    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> defaultHeaders = super.getHeaders();
        // A null or empty map from the superclass is replaced with a new HashMap, so the puts
        // below never target the immutable Collections.emptyMap.
        if (defaultHeaders == null || defaultHeaders.equals(Collections.emptyMap())) {
            defaultHeaders = new HashMap<String, String>();
        }
        try {
            if (extraHeaders != null) {
                // Extra headers overwrite any default header with the same key.
                for (String key : extraHeaders.keySet()) {
                    defaultHeaders.put(key, extraHeaders.get(key));
                }
                // The cached agent is added only when the caller's map has no non-empty value
                // under the exact key "User-Agent". For example, {"User-Agent": ""} still gets the
                // cached agent, while a non-empty caller value is kept.
                if (TextUtils.isEmpty(extraHeaders.get(USER_AGENT_HEADER))) {
                    if (TextUtils.isEmpty(cachedUserAgent) && context != null) {
                        cachedUserAgent = AdvertManager.userAgent;
                    }
                    if (!TextUtils.isEmpty(cachedUserAgent)) {
                        defaultHeaders.put(USER_AGENT_HEADER, cachedUserAgent);
                    }
                }
            } else {
                if (TextUtils.isEmpty(cachedUserAgent) && context != null) {
                    cachedUserAgent = AdvertManager.userAgent;
                }
                if (!TextUtils.isEmpty(cachedUserAgent)) {
                    defaultHeaders.put(USER_AGENT_HEADER, cachedUserAgent);
                }
            }
        } catch (Exception e) {

        }

        return defaultHeaders;
    }
}
