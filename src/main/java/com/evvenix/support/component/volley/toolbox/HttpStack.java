package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.AuthFailureError;
import com.evvenix.support.component.volley.NetworkResponse;
import com.evvenix.support.component.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * An HTTP stack: sends one request and returns the status, headers and body.
 */
public interface HttpStack {
    NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
