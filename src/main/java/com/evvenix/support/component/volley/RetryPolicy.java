package com.evvenix.support.component.volley;

/**
 * @package com.evvenix.support.component.volley
 * @description Retry策略接口 重试策略 everything you need from a retry policy.
 */
public interface RetryPolicy {

	/**
	 * Returns the current timeout.
	 */
	public int getCurrentTimeout();

	/**
	 * Returns the current retry count.
	 */
	public int getCurrentRetryCount();

	/**
	 * Prepares for the next retry by applying a backoff to the timeout.
	 */
	public void retry(VolleyError error) throws VolleyError;
}
