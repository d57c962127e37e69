/*
 * Thin base over DiskCache for storing, reading and deleting values by key, catching every
 * exception.
 */
package com.aldatro.bus.sns.cache;

import com.aldatro.bus.storage.DiskCache;

public class CacheStore {
    public void put(String key, Object object) {

        // A null value is skipped, so put cannot clear a key; remove does that.
        if (object != null) {
            try {
                DiskCache.put(key, object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A read failure returns null and, unlike put and remove, prints nothing.
     */
    public <T> T get(String key, Class<T> tClass) {
        T t = null;
        try {
            t = DiskCache.get(key, tClass);
        } catch (Exception e) {
        }
        return t;
    }

    public void remove(String key) {

        try {
            DiskCache.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
