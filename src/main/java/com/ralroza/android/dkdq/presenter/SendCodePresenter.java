/*
 * Sends a verification code with one stored Subscriber. Loading is shown before the request and
 * hidden when the stream completes or errors. A 200 calls onCodeSent, and any other status toasts
 * the message. detach unsubscribes the subscriber and clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.AuthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.SendCodeView;

/**
 * Sends a code of the given type to the account through AuthApi; success is silent apart from
 * telling the view.
 */
public class SendCodePresenter extends BasePresenter {
    private Subscriber<ApiResponse> subscriber;
    SendCodeView view;
    AuthApi model;

    public SendCodePresenter(SendCodeView view) {
        this.view = view;
        model = new AuthApi();
    }


    /**
     * account and type are forwarded unchanged to AuthApi.sendVerifyCode; this class attaches no
     * meaning to type.
     */
    public void sendCode(String account, String type) {
        subscriber = new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse response) {
                if (response.status == 200) {
                    view.onCodeSent();
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // Loading is shown before the request so that onCompleted and onError have an indicator to
        // hide.
        view.showLoading();
        model.sendVerifyCode(account, type, subscriber);
    }

    @Override
    public void detach() {
        super.detach();
        if (subscriber != null)
            subscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
