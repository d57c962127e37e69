/*
 * Gives every IShareDialogListener callback an empty body, so a subclass such as the one in
 * BaseShareController overrides only onShareAction.
 */
package com.aldatro.bus.sns.dynamic;

import com.aldatro.bus.sns.ui.listener.IShareDialogListener;

/**
 * 分享框监听器的空实现
 */

public abstract class ShareDialogListenerAdapter implements IShareDialogListener {

    @Override
    public void onShareDeprecatedAction(int position) {
    }

    @Override
    public void onShareDeprecatedClick(int id) {
    }

    @Override
    public void onShareToggle(int id, boolean checked) {
    }

    @Override
    public void onShareAction(int position, ShareDialogAction action) {
    }

}
