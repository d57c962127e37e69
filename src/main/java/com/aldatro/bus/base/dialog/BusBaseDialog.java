/*
 * Base dialog fragment that carries an item-action listener with its request code, plus a
 * caller-set tag string.
 */
package com.aldatro.bus.base.dialog;

import com.evvenix.dialogs.AnzoUiBaseDialogFragment;
import com.aldatro.bus.base.callback.ItemActionListener;

public class BusBaseDialog extends AnzoUiBaseDialogFragment {
    protected final int DIALOG_ID = 1001;

    public ItemActionListener callback;

    public int requestCode;

    private String dialogTag;

    public BusBaseDialog() {
    }

    /**
     * Both values are public fields, so subclasses and callers read them directly after this call.
     */
    public void setCallback(ItemActionListener callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public void setDialogTag(String tag) {
        this.dialogTag = tag;
    }

    public String getDialogTag() {
        return dialogTag;
    }
}
