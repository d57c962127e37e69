/*
 * Reports a selected or cancelled item by its position and text.
 */
package com.aldatro.bus.base.callback;

public interface ItemTextListener {
    void onSelect(int selectPosition, String text);
    void onCancel(int cancelPosition, String text);
}
