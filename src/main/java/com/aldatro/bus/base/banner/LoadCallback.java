/*
 * Lifecycle notifications for a load: start, finish and error, with no payload.
 */
package com.aldatro.bus.base.banner;

public interface LoadCallback {
    void onStart();
    void onFinish();
    void onError();
}
