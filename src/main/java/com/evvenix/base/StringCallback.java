/*
 * Callback through which a single string result is handed to the implementer.
 */
package com.evvenix.base;

public interface StringCallback {

    /**
     * 指定结果
     */
    public void onResult(String params);

}
