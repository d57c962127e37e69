/*
 * Forwards clicks on the delete button to presenter.resetErrors on the stored activity, ignoring
 * the view; the presenter is looked up on each click, so it must be set before any click arrives.
 */
package com.fenvaza.improve_personal_data_ui;

import android.view.View;

final class DeleteButtonClickListener implements View.OnClickListener {
    private final ImprovePersonalDataActivity activity;

    private DeleteButtonClickListener(ImprovePersonalDataActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(ImprovePersonalDataActivity activity){
        return new DeleteButtonClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.presenter.resetErrors();
    }
}
