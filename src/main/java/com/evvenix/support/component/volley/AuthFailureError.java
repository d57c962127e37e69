package com.evvenix.support.component.volley;

/**
 * Thrown while building a request's headers or body when it cannot be authorised.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
