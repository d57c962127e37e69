package com.evvenix.support.component.volley;

/**
 * Performs one request and returns the response or throws the error.
 */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
