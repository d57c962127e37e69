package com.fenvaza.improve_personal_data_ui;

import android.view.View;

/**
 * Routes the re-choice button to presenter.resetView, the same call used by the first choice
 * button.
 */
final class ReChoiceImageClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private ReChoiceImageClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new ReChoiceImageClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.resetView();
    }
}
