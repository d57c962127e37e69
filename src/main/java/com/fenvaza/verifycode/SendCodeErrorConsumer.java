/*
 * Error handler for the send-code request: it restores the get-code controls that onNextClick
 * disabled, by passing true to setSubmitting, then hides loading and shows a fixed message.
 */
package com.fenvaza.verifycode;

import io.reactivex.functions.Consumer;

 final  class SendCodeErrorConsumer implements Consumer {
        private final VerifyCodePresenter presenter;

        private SendCodeErrorConsumer(VerifyCodePresenter presenter) {
   this.presenter = presenter;
        }

public static Consumer create(VerifyCodePresenter presenter){
        return new SendCodeErrorConsumer(presenter);
        }

@Override
public void accept(Object o)throws Exception{
        //throwable  没作处理
        presenter.setSubmitting(true);
        presenter.view.setLoadingVisible(false);
        presenter.view.showMessage("");
        }
        }
