/*
 * Contract through which a screen takes messages, progress, loading, empty and error states, and
 * supplies a Context.
 */
package com.aldatro.bus.sns.contract;

import android.content.Context;

public interface BaseView {
    void showMessage(String msg);

    void hideProgress();

    Context getContext2();

    void showLoading2();

    void showEmpty();

    void showError();
}
