package com.evvenix.support.component.volley;

/**
 * The request queue the app's requests go through (see toolbox.Volley.newRequestQueue).
 */
public class RequestFuture extends RequestQueue {

    public RequestFuture(Cache cache, Network network) {
        super(cache, network);
    }
}
