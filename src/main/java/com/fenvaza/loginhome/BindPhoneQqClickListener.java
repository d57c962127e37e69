/*
 * Adapts View.OnClickListener onto a static handler of BindPhoneNumberActivity, passing along the
 * clicked view and the activity fixed at create.
 */
package com.fenvaza.loginhome;

import android.view.View;

/**
 * Routes clicks on the delete button of the bind-phone screen to BindPhoneNumberActivity.onDeleteButtonClick.
 */
final class BindPhoneQqClickListener implements View.OnClickListener {
    private final BindPhoneNumberActivity activity;

    /**
     * Private, so instances come only from create, which returns them typed as the plain listener
     * interface.
     */
    private BindPhoneQqClickListener(BindPhoneNumberActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(BindPhoneNumberActivity activity) {
        return new BindPhoneQqClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        BindPhoneNumberActivity.onDeleteButtonClick(activity, v);
    }
}
