/*
 * When the share UI closes, shows a third-party login dialog and reports its outcome to the page
 * through JSCallHelper_new's NATIVE_LOGIN callbacks: status 0 once an item is selected, -1 when
 * the dialog is cancelled.
 */
package com.aldatro.bus.base.ui.activity;

import com.evvenix.jssdk.JSCallHelper_new;
import com.evvenix.report.ui.WebViewActivity;
import com.aldatro.bus.base.callback.ItemTextListener;
import com.aldatro.bus.base.dialog.ThirdLoginDialog;

public class BusWebViewActivity extends WebViewActivity {

    @Override
    protected void onShareClosed() {
        ThirdLoginDialog dialog = new ThirdLoginDialog();
        dialog.setLoginCallback(new ItemTextListener() {
            @Override
            public void onSelect(int i, String s) {
              // The selected index and text are not passed on; the page learns only that a login
              // was chosen.
              JSCallHelper_new.fireCallbacks(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, 0);
            }

            @Override
            public void onCancel(int i, String s) {
                JSCallHelper_new.fireCallbacks(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, -1);
            }
        }, 1);
        dialog.show(this);
    }
}
