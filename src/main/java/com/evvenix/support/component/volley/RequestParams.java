package com.evvenix.support.component.volley;

import java.util.Map;

/**
 * Last step on an API request's params before the request is built.
 */
public class RequestParams {

    /**
     * Replaces null values with "" so every param can be form-encoded. The sign param is left as
     * the caller set it.
     */
    public static void process(Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
    }
}
