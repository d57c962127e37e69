/*
 * Contract for delivering a request's parsed response, optionally with a runnable to run, or its
 * error.
 */
package com.evvenix.support.component.volley;

public interface ResponseDelivery {
	public void postResponse(Request<?> request, VolleyResponse<?> response);

	public void postResponseWithRunnable(Request<?> request, VolleyResponse<?> response, Runnable runnable);

	public void postError(Request<?> request, VolleyError error);
}
