/*
 * Bridges a request's callbacks to a blocking Future: it implements both listener interfaces so
 * one instance can serve as response and error listener, and setRequest links the request so
 * cancel and isCancelled can reach it. onResponse and onErrorResponse store the outcome and call
 * notifyAll under the instance lock, which wakes the get calls waiting in doGet.
 */
package com.evvenix.support.component.volley.toolbox;

import com.evvenix.support.component.volley.Request;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that blocks until the request it listens to is answered or fails.
 *
 * @param <T> The type of parsed response this future expects.
 */
public class FutureRequest<T> implements Future<T>, VolleyResponse.ResponseListener<T>,
        VolleyResponse.ErrorListener {
    private Request<?> mRequest;
    private boolean mResultReceived = false;
    private T mResult;
    private VolleyError mException;

    public static <E> FutureRequest<E> create() {
        return new FutureRequest<E>();
    }

    private FutureRequest() {
    }

    public void setRequest(Request<?> request) {
        mRequest = request;
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Without setRequest, or once done, there is nothing to cancel and false is returned.
        if (mRequest == null || isDone()) {
            return false;
        }
        mRequest.cancel();
        // Wakes blocked get calls so they re-check isDone.
        notifyAll();
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // An untimed doGet loops until done and never throws TimeoutException, so this cannot
            // be reached.
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A timeout under one millisecond truncates to 0, so doGet does not wait and throws
        // TimeoutException if no outcome is in yet.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    private synchronized T doGet(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        // An error wins over a result, and an outcome already in returns without waiting.
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        if (mResultReceived) {
            return mResult;
        }
        if (timeoutMs == null) {
            while (!isDone()) {
                // Waits with no time limit; the loop guards against wakeups that come before the
                // request is done.
                wait(0);
            }
        } else {
            long end = System.currentTimeMillis() + timeoutMs;
            long left = timeoutMs;
            while (!isDone() && left > 0) {
                wait(left);
                // Remaining time is recomputed after each wakeup: with 500 ms asked and a wakeup
                // after 200 ms, the next wait is 300 ms.
                left = end - System.currentTimeMillis();
            }
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        // Checked in this order: error, cancellation, then the timeout that remains when nothing
        // arrived.
        if (!mResultReceived && isCancelled()) {
            throw new CancellationException();
        }
        if (!mResultReceived) {
            throw new TimeoutException();
        }
        return mResult;
    }

    @Override
    public boolean isCancelled() {
        // False before setRequest, since it rests on mRequest alone.
        return mRequest != null && mRequest.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return mResultReceived || mException != null || isCancelled();
    }

    @Override
    public void onStart() {
    }

    @Override
    public synchronized void onResponse(T response) {
        // The flag, not mResult, marks completion, so a null response still counts as received.
        mResultReceived = true;
        mResult = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        mException = error;
        notifyAll();
    }
}
