package com.evvenix.support.lib.dialogs;

import com.evvenix.bean.Params;

/**
 * Receives the button clicks of a SimpleDialogFragment. The dialog's target fragment, or else its
 * activity, implements this.
 */
public interface SimpleDialogListener {

    void onPositiveButtonClicked(int requestCode, Params params);

    void onNegativeButtonClicked(int requestCode, Params params);

    void onNeutralButtonClicked(int requestCode, Params params);
}
