/*
 * Holds the subscriptions that subclasses add; detachView clears them, disposing each one.
 */
package com.fenvaza;

import io.reactivex.disposables.CompositeDisposable;

public class RxPresenter {

    protected CompositeDisposable disposables = new CompositeDisposable();

    public void detachView() {
        disposables.clear();
    }

}
