package com.evvenix.manager;

import com.evvenix.dialogs.AnzoUiDialog1Fragment;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;

/**
 * Creates the AnzoUI dialogs; callers fill in texts and listeners and show them.
 */
public class AnzoDialogManager {

    private AnzoDialogManager() {
    }

    /**
     * A message with a cancel and a confirm button.
     */
    public static AnzoUiDialog1Fragment createDialog() {
        return new AnzoUiDialog1Fragment();
    }

    /**
     * A message with a single button.
     */
    public static AnzoUiDialog3Fragment newDialog3() {
        return new AnzoUiDialog3Fragment();
    }
}
