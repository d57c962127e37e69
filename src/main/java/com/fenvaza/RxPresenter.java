package com.fenvaza;

import io.reactivex.disposables.a_2;

/**
 * Base class that groups a presenter's subscriptions so they can all be released together.
 */
public class RxPresenter {

    protected a_2 disposables = new a_2();

    public void clearDisposables() {
        disposables.a();
    }

}
