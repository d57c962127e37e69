/*
 * Callback receiving a string key together with its new int value.
 */
package com.evvenix.base;

public interface StringIntCallback {

    /**
     * 值修改时的回调
     */
    public void onValueChanged(String key, int value);

}
