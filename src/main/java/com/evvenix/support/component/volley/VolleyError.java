package com.evvenix.support.component.volley;

/**
 * Base of every error a request reports. Besides the network response it carries the API's own
 * error code and message, which the request layer fills from a reply whose code is not "200".
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    private String mErrorCode;

    private String mErrorMsg;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
        mErrorMsg = exceptionMessage;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public String getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(String mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public String getmErrorMsg() {
        return mErrorMsg;
    }

    public void setmErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
    }
}
