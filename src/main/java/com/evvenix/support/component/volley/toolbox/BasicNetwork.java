/*
 * Runs one HTTP exchange per call through the HttpStack, turning a stored cache entry into
 * conditional request headers and a not-modified reply back into the cached body. Stack I/O
 * failures are wrapped as RequestError and any other status outside 200 to 299 becomes an
 * ApiError, so callers get a NetworkResponse only for a success or a cache revalidation.
 */
package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.ApiError;
import com.evvenix.support.component.volley.AuthFailureError;
import com.evvenix.support.component.volley.Network;
import com.evvenix.support.component.volley.NetworkResponse;
import com.evvenix.support.component.volley.Request;
import com.evvenix.support.component.volley.RequestError;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.callback.ResponseCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A network performing requests over an {@link HttpStack}. One attempt per request (the retry
 * policy never retries); a status outside 2xx/304 becomes an {@link ApiError}, an I/O failure a
 * {@link RequestError}.
 */
public class BasicNetwork implements Network {

    protected final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        Map<String, String> headers = new HashMap<String, String>();
        ResponseCallback entry = request.getCacheEntry();
        if (entry != null) {
            if (entry.etag != null) {
                headers.put("If-None-Match", entry.etag);
            }
            // A serverDate of 0 means the Date header was absent or unparsable, so no
            // If-Modified-Since is sent.
            if (entry.serverDate > 0) {
                headers.put("If-Modified-Since", HeaderParser.formatDate(entry.serverDate));
            }
        }
        NetworkResponse response;
        try {
            response = mHttpStack.performRequest(request, headers);
        } catch (AuthFailureError e) {
            // Passed on unchanged rather than wrapped as a RequestError.
            throw e;
        } catch (IOException e) {
            throw new RequestError(e);
        }
        // Without a cache entry a not-modified reply falls through to the status check, where 304
        // lies outside 200 to 299 and throws ApiError.
        if (response.notModified && entry != null) {
            return new NetworkResponse(304, entry.data, entry.responseHeaders, true);
        }
        if (response.statusCode < 200 || response.statusCode > 299) {
            throw new ApiError(response);
        }
        return response;
    }
}
