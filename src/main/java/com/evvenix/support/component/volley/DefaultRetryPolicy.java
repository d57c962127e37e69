package com.evvenix.support.component.volley;

/**
 * Never retries: the one attempt uses the fixed timeout, 5000 ms by default.
 */
public class DefaultRetryPolicy implements RetryPolicy {



    public static final int DEFAULT_TIMEOUT_MS = 5000;



    private int timeoutMs;



    /**

     * Constructs a new retry policy using the default timeout.

     */

    public DefaultRetryPolicy() {

        this(DEFAULT_TIMEOUT_MS);

    }



    /**

     * Constructs a new retry policy.

     * @param initialTimeoutMs The timeout for the policy.

     */

    public DefaultRetryPolicy(int initialTimeoutMs) {

        timeoutMs = initialTimeoutMs;

    }



    /**

     * Returns the current timeout.

     */

    @Override

    public int getCurrentTimeout() {

        return timeoutMs;

    }



    /**

     * Returns the current retry count (just 0 as this policy does not retry)

     */

    @Override

    public int getCurrentRetryCount() {

        return 0;

    }



    /**

     * Does nothing, as this policy does not retry.

     * @param error The error of the last attempt.

     */

    @Override

    public void retry(VolleyError error) throws VolleyError {



    }

}
