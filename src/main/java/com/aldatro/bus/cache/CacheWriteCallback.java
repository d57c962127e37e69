package com.aldatro.bus.cache;

/**
 * Result of CacheStore.save, delivered on the main thread.
 */
public interface CacheWriteCallback {
    void onCacheWritten();

    void onCacheError(Exception e);
}
