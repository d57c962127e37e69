/*
 * Callback for a success code with its entity, a failure with its error code, and progress.
 */
package com.evvenix.support.component.volley;

public interface ResultCallback<T> {
    public void onSuccess(final int code, final T entity);

    public void onFailure(VolleyError exception, int errorCode);

    public void onProgress(int progress);
}
