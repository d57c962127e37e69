/*
 * Forwards clicks on the finish button to presenter.onSubmit on the stored activity;
 * setActionEnabled(false) disables this button, so it takes no clicks while the progress bar is
 * shown.
 */
package com.fenvaza.improve_personal_data_ui;

import android.view.View;

final class FinishButtonClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private FinishButtonClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new FinishButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.onSubmit();
    }
}
