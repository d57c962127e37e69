/*
 * Single-method interface for a notification with no arguments and no result.
 */
package com.evvenix.ui;

public interface Callback {

    void onCallback();
}
