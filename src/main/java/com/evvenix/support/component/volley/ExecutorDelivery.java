/*
 * Posts each answer or error as a runnable to the given Handler, so listeners run on that
 * handler's thread. The runnable skips canceled requests and routes success or failure to the
 * request. It then finishes the request unless the answer is intermediate, and runs an optional
 * follow-up last.
 */
package com.evvenix.support.component.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Delivers answers and errors on the thread of the given handler (the main thread).
 */
public class ExecutorDelivery implements ResponseDelivery {

    private final Executor mResponsePoster;

    public ExecutorDelivery(final Handler handler) {
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void postResponse(Request<?> request, VolleyResponse<?> response) {
        postResponseWithRunnable(request, response, null);
    }

    @Override
    public void postResponseWithRunnable(Request<?> request, VolleyResponse<?> response, Runnable runnable) {
        // The request is marked before posting, so a network thread checking
        // hasHadResponseDelivered sees the flag even before the listener has run.
        request.markDelivered();
        mResponsePoster.execute(new ResponseDeliveryRunnable(request, response, runnable));
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // The error is wrapped as a failed response. Unlike postResponse, this path does not call
        // markDelivered.
        VolleyResponse<?> response = VolleyResponse.failure(error);
        mResponsePoster.execute(new ResponseDeliveryRunnable(request, response, null));
    }

    @SuppressWarnings("rawtypes")
    private static class ResponseDeliveryRunnable implements Runnable {
        private final Request mRequest;
        private final VolleyResponse mResponse;
        private final Runnable mRunnable;

        ResponseDeliveryRunnable(Request request, VolleyResponse response, Runnable runnable) {
            mRequest = request;
            mResponse = response;
            mRunnable = runnable;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            // Cancellation is checked on the delivery thread, so a cancel made after posting still
            // suppresses the callback.
            if (mRequest.isCanceled()) {
                mRequest.finish("canceled-at-delivery");
                return;
            }
            if (mResponse.isSuccess()) {
                mRequest.deliverResponse(mResponse.result);
            } else {
                mRequest.deliverError(mResponse.error);
            }
            // An intermediate cache answer leaves the request open for its network refresh.
            if (!mResponse.intermediate) {
                mRequest.finish("done");
            }
            // The follow-up runs after delivery; CacheDispatcher uses it to queue the refresh.
            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
