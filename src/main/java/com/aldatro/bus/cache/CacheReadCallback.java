package com.aldatro.bus.cache;

/**
 * Result of CacheStore.load, delivered on the main thread.
 */
public interface CacheReadCallback<T> {
    void onCacheRead(T contents);

    void onCacheError(Exception exception);
}
