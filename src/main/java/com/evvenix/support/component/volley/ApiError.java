/*
 * Volley error type for API failures, built with or without a network response.
 */
package com.evvenix.support.component.volley;

/**
 * @package com.evvenix.support.component.volley
 */
public class ApiError extends VolleyError {

    public ApiError(NetworkResponse response) {
        super(response);
    }

    public ApiError() {
        super();
    }
}
