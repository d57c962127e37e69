/*
 * Forwards clicks on the choice image to presenter.resetView on the stored activity; the rechoice
 * image listener makes the same call, so both images lead to one presenter action.
 */
package com.fenvaza.improve_personal_data_ui;

import android.view.View;

final class ChoiceImageClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private ChoiceImageClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new ChoiceImageClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.resetView();
    }
}
