package com.meiqia.core.callback;

/**
 * Stand-in for the Meiqia customer-service SDK's init callback, which can't be had here: success
 * with the client id, or failure with a code and message.
 */
public interface OnInitCallback {

    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
