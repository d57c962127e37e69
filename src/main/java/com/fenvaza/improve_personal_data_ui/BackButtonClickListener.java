/*
 * Forwards clicks on the back control to presenter.onBackClick on the stored activity, ignoring
 * the clicked view; the presenter field is read at click time, not when the listener is created.
 */
package com.fenvaza.improve_personal_data_ui;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private BackButtonClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new BackButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {

        activity.presenter.onBackClick();
    }
}
