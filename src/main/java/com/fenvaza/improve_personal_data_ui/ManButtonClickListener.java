package com.fenvaza.improve_personal_data_ui;

import android.view.View;

/**
 * Selects male: calls toggleSex with true, which the view renders through setSexChecked.
 */
final class ManButtonClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private ManButtonClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new ManButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.toggleSex(true);
    }
}
