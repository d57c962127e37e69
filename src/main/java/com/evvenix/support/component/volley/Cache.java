package com.evvenix.support.component.volley;

import com.evvenix.support.component.volley.callback.ResponseCallback;

/**
 * A cache of response bodies keyed by the request's cache key.
 */
public interface Cache {
    /** Returns the entry, or null in the event of a cache miss. */
    ResponseCallback get(String key);

    void put(String key, ResponseCallback entry);

    /** Performs any potentially long-running work; called from a worker thread. */
    void initialize();

    void remove(String key);

    void clear();
}
