/*
 * A daemon worker that takes requests from the network queue and performs each one through
 * Network. It skips canceled requests and 304 answers for requests already delivered from the
 * cache. It caches the parsed entry when the request allows, then posts the answer or a parsed
 * error through ResponseDelivery. Any other exception is logged and delivered as a VolleyError, so
 * one bad request does not stop the loop; quit interrupts the blocking take.
 */
package com.evvenix.support.component.volley;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests off the network queue, performs them, parses the answer, stores it in the cache
 * when allowed and hands it to the delivery.
 */
public class NetworkDispatcher extends Thread {

    private final BlockingQueue<Request<?>> mQueue;

    private final Network mNetwork;

    private final Cache mCache;

    private final ResponseDelivery mDelivery;

    private volatile boolean mQuit = false;

    public NetworkDispatcher(BlockingQueue<Request<?>> queue, Network network, Cache cache,
            ResponseDelivery delivery) {
        mQueue = queue;
        mNetwork = network;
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
        while (true) {
            Request<?> request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                }
                // An interrupt without quit just goes back to waiting for the next request.
                continue;
            }

            try {
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }
                NetworkResponse networkResponse = mNetwork.performRequest(request);

                // A 304 for a request already answered from the cache needs no second delivery.
                if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                    request.finish("not-modified");
                    continue;
                }

                VolleyResponse<?> response = request.parseNetworkResponse(networkResponse);
                // response.listener is the entry that gets cached. When it is null, nothing is
                // stored even if shouldCache is true.
                if (request.shouldCache() && response.listener != null) {
                    mCache.put(request.getCacheKey(), response.listener);
                }
                request.markDelivered();
                mDelivery.postResponse(request, response);
            } catch (VolleyError volleyError) {
                // parseNetworkError lets a request subclass replace the error before it reaches
                // the listener.
                mDelivery.postError(request, request.parseNetworkError(volleyError));
            } catch (Exception e) {
                Log2.error(e, "Unhandled exception %s", e.toString());
                mDelivery.postError(request, new VolleyError(e));
            }
        }
    }
}
