/*
 * A daemon thread that drains the cache queue. Canceled requests are finished, and requests with
 * no entry or an expired one go to the network queue. Fresh entries are parsed and delivered
 * directly. Soft-expired entries are delivered as intermediate answers and then queued for a
 * network refresh. The thread shares the network queue and cache with NetworkDispatcher, and quit
 * stops it by interrupting the blocking take.
 */
package com.evvenix.support.component.volley;

import android.os.Process;

import com.evvenix.support.component.volley.callback.ResponseCallback;

import java.util.concurrent.BlockingQueue;

/**
 * Answers requests from the cache where a fresh entry exists; passes the others on to the
 * network queue.
 */
public class CacheDispatcher extends Thread {

    private final BlockingQueue<Request<?>> mCacheQueue;

    private final BlockingQueue<Request<?>> mNetworkQueue;

    private final Cache mCache;

    private final ResponseDelivery mDelivery;

    /**
     * This flag is volatile so the loop sees the write from quit. An interrupt ends the thread
     * only when it is set; any other interrupt is ignored and the loop continues.
     */
    private volatile boolean mQuit = false;

    public CacheDispatcher(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
            Cache cache, ResponseDelivery delivery) {
        mCacheQueue = cacheQueue;
        mNetworkQueue = networkQueue;
        mCache = cache;
        mDelivery = delivery;
        setDaemon(true);
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Runs once on this worker thread before the first lookup, as Cache.initialize expects.
        mCache.initialize();

        while (true) {
            try {
                final Request<?> request = mCacheQueue.take();
                if (request.isCanceled()) {
                    request.finish("cache-discard-canceled");
                    continue;
                }
                ResponseCallback entry = mCache.get(request.getCacheKey());
                if (entry == null || entry.isExpired()) {
                    // An expired entry is attached too, so it travels with the request to the
                    // network stage.
                    request.setCacheEntry(entry);
                    mNetworkQueue.put(request);
                    continue;
                }
                VolleyResponse<?> response = request.parseNetworkResponse(
                        new NetworkResponse(entry.data, entry.responseHeaders));
                if (!entry.refreshNeeded()) {
                    mDelivery.postResponse(request, response);
                } else {
                    // Soft-expired: deliver the cached answer, then refresh from the network.
                    request.setCacheEntry(entry);
                    // Marking the response intermediate stops ExecutorDelivery from finishing the
                    // request, which must stay open for the refresh.
                    response.intermediate = true;
                    mDelivery.postResponseWithRunnable(request, response, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs only after the cached answer has reached the listener.
                                // markDelivered is already set by then, so a 304 from the refresh
                                // is finished without a second delivery.
                                mNetworkQueue.put(request);
                            } catch (InterruptedException e) {
                                // Not much we can do about this.
                            }
                        }
                    });
                }
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
            }
        }
    }
}
