/*
 * Checks the CacheStore. A list saved through the asynchronous save call is reported written, is
 * then present, and loads back with its callback run on the main looper. An entry stored as a
 * String fails when it is read as a list. With a tiny size limit, the least recently used entry is
 * evicted. Each test re-initialises the store in setUp, and the asynchronous tests collect every
 * callback outcome into results, which awaitResult polls while idling the main looper.
 */
package com.aldatro.bus.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    /**
     * Gson type token for List<String>; load needs the full generic type, since a plain List.class
     * would carry no element type after erasure.
     */
    private static final Type LIST = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Every callback, success or error, appends here in arrival order, so index 0 is the first
     * answer and index 1 the second; errors are kept as the Exception itself so a test can tell
     * them apart from data.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The 20L keeps the product a long: 20 × 1024 × 1024 = 20,971,520 bytes, far more than
        // these tests store.
        CacheStore.init(RuntimeEnvironment.getApplication(), 20L * 1024 * 1024);
    }

    /** Runs the main looper until a background save/load has answered. */
    private void awaitResult(int count) throws InterruptedException {
        // Polls for up to 5 seconds, sleeping 10 ms per round and idling the main looper each
        // time, so callbacks posted to it get run.
        long end = System.currentTimeMillis() + 5000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An exact match: a missing answer fails after the timeout, and an extra one, such as a
        // duplicate callback, fails as well.
        assertEquals(count, results.size());
    }

    @Test
    public void savedListLoadsBackOnTheMainThread() throws Exception {
        CacheStore.save("find_data", Arrays.asList("tools", "games"), new CacheWriteCallback() {
            @Override
            public void onCacheWritten() {
                results.add("written");
            }

            @Override
            public void onCacheError(Exception e) {
                results.add(e);
            }
        });
        awaitResult(1);
        assertEquals("written", results.get(0));
        assertTrue(CacheStore.contains("find_data"));

        CacheStore.load("find_data", LIST, new CacheReadCallback<List<String>>() {
            @Override
            public void onCacheRead(List<String> contents) {
                // The read callback must arrive on the main looper, not on a background thread.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                results.add(contents);
            }

            @Override
            public void onCacheError(Exception exception) {
                results.add(exception);
            }
        });
        awaitResult(2);
        assertEquals(Arrays.asList("tools", "games"), results.get(1));
    }

    @Test
    public void entryOfAnotherShapeIsReportedAsAReadError() throws Exception {
        // put is used without waiting, and the contains check in the last test relies on the same
        // call, so the entry exists before load runs. It holds a String, which cannot be read as
        // List<String>, so only onCacheError should answer.
        CacheStore.put("find_data", "not a list");
        CacheStore.load("find_data", LIST, new CacheReadCallback<List<String>>() {
            @Override
            public void onCacheRead(List<String> contents) {
                results.add(contents);
            }

            @Override
            public void onCacheError(Exception exception) {
                results.add(exception);
            }
        });
        awaitResult(1);
        assertTrue(results.get(0) instanceof Exception);
    }

    @Test
    public void leastRecentlyUsedEntryGivesWayPastTheSizeLimit() throws Exception {
        // Re-initialised with a 64-byte limit. Each value below is a 40-character string, so the
        // two cannot both fit and the second put must push out the first.
        CacheStore.init(RuntimeEnvironment.getApplication(), 64);
        CacheStore.put("first", "0123456789012345678901234567890123456789");
        CacheStore.put("second", "0123456789012345678901234567890123456789");
        assertFalse(CacheStore.contains("first"));
        assertTrue(CacheStore.contains("second"));
        assertNotNull(CacheStore.get("second", String.class));
    }
}
