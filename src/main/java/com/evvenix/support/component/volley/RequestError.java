/*
 * VolleyError subtype that adds nothing, passing each constructor argument to the parent.
 */
package com.evvenix.support.component.volley;

public class RequestError extends VolleyError {

    public RequestError() {
    }

    public RequestError(final NetworkResponse response) {
        super(response);
    }

    public RequestError(final Throwable cause) {
        super(cause);
    }

}
