/*
 * Moves each request from add into one of two priority queues: the cache queue when the request
 * should be cached, else the network queue. start creates one CacheDispatcher and a fixed array of
 * NetworkDispatchers that share those queues, the cache, the network and the delivery, and
 * requests added before start wait in the queues. mCurrentRequests holds each added request until
 * finish removes it and is the set cancelAll walks, so every access to it is locked on the set
 * itself.
 */
package com.evvenix.support.component.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A queue of requests with a pool of network threads and one cache thread. Answers are delivered
 * on the main thread.
 */
public class RequestQueue {

    /**
     * Used only by the two-argument constructor, giving four NetworkDispatchers per start.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    /**
     * Starts at 0, so the first added request gets sequence 1.
     */
    private final AtomicInteger mSequenceGenerator = new AtomicInteger();

    /** Every request this queue is handling (waiting or in flight). */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    private final PriorityBlockingQueue<Request<?>> mCacheQueue = new PriorityBlockingQueue<Request<?>>();

    private final PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<Request<?>>();

    private final Cache mCache;

    private final Network mNetwork;

    private final ResponseDelivery mDelivery;

    private NetworkDispatcher[] mDispatchers;

    private CacheDispatcher mCacheDispatcher;

    public RequestQueue(Cache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        mCache = cache;
        mNetwork = network;
        // The array length fixes the dispatcher count for the queue's life; 0 means start creates
        // no NetworkDispatcher, and a negative size throws here.
        mDispatchers = new NetworkDispatcher[threadPoolSize];
        mDelivery = delivery;
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    /** Starts the dispatchers, stopping any running ones first. */
    public void start() {
        // Earlier dispatchers are told to quit before the fields are overwritten, so calling start
        // twice does not drop the only references to running threads.
        stop();
        mCacheDispatcher = new CacheDispatcher(mCacheQueue, mNetworkQueue, mCache, mDelivery);
        mCacheDispatcher.start();
        for (int i = 0; i < mDispatchers.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(mNetworkQueue, mNetwork, mCache, mDelivery);
            mDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * The null checks cover a queue that was never started; the fields are not cleared, so a later
     * stop calls quit on the same dispatchers again.
     */
    public void stop() {
        if (mCacheDispatcher != null) {
            mCacheDispatcher.quit();
        }
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
            }
        }
    }

    public int getSequenceNumber() {
        return mSequenceGenerator.incrementAndGet();
    }

    public Cache getCache() {
        return mCache;
    }

    /** Cancels every request of this queue whose tag equals the given one. */
    public void cancelAll(final Object tag) {
        // A null tag returns at once instead of failing in tag.equals, so requests without a tag
        // cannot be cancelled through here.
        if (tag == null) {
            return;
        }
        // Held for the whole walk because add and finish change the set from other threads; an
        // unlocked change during the loop would throw ConcurrentModificationException.
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    /** Adds a request; its onPreExecute runs on the main thread before any answer. */
    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        // Numbered before it enters a queue, so a dispatcher never sees a request without its
        // sequence.
        request.setSequence(getSequenceNumber());
        // Dispatched before the queue add, while no dispatcher can yet have picked the request up.
        request.dispatchPreExecute();

        if (!request.shouldCache()) {
            mNetworkQueue.add(request);
        } else {
            mCacheQueue.add(request);
        }
        return request;
    }

    /**
     * Removing a request that is not in the set does nothing.
     */
    void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }
}
