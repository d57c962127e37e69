package com.aldatro.bus.storage;

import com.aldatro.bus.cache.CacheStore;
import com.evvenix.AppGlobals;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Blocking access to the sns disk cache. Values live in CacheStore (Gson JSON files under the
 * app's cache directory); when the application has not opened CacheStore yet, the first call opens
 * it with the application context and a 20 MB limit.
 */
public class DiskCache {
    private static final long DEFAULT_MAX_SIZE = 20L * 1024 * 1024;

    public static void put(String key, Object object) throws IOException {
        ensureInit();
        CacheStore.put(key, object);
    }

    /**
     * Throws FileNotFoundException when nothing is stored under the key, so readers fall back to
     * their defaults.
     */
    public static <T> T get(String key, Class<T> cls) throws IOException {
        return getByType(key, cls);
    }

    public static <T> T getByType(String key, Type type) throws IOException {
        ensureInit();
        if (!CacheStore.contains(key)) {
            throw new FileNotFoundException("no cache entry " + key);
        }
        return CacheStore.get(key, type);
    }

    public static void remove(String key) throws IOException {
        ensureInit();
        CacheStore.remove(key);
    }

    private static synchronized void ensureInit() throws IOException {
        if (!CacheStore.isInitialized()) {
            CacheStore.init(AppGlobals.getInstance().getContext(), DEFAULT_MAX_SIZE);
        }
    }
}
