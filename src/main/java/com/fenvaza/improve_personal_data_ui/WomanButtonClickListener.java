package com.fenvaza.improve_personal_data_ui;

import android.view.View;

/**
 * Selects female: calls toggleSex with false, which the view renders through setSexChecked.
 */
final class WomanButtonClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private WomanButtonClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new WomanButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.toggleSex(false);
    }
}
