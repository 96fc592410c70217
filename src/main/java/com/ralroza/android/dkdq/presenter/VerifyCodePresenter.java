/*
 * Verifies a code and resends codes through AuthApi, each with its own Subscriber field and both
 * reporting to one VerifyCodeView. Verification shows loading before its request and hides it when
 * the stream ends. Resending touches no loading state and calls onCodeResent on 200. Both flows
 * toast the message for other statuses. detach unsubscribes both subscribers and clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.AuthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.VerifyCodeView;

public class VerifyCodePresenter extends BasePresenter {
    private Subscriber<ApiResponse> subscriber;
    private Subscriber<ApiResponse> codeSubscriber;
    private VerifyCodeView view;
    private AuthApi model;

    public VerifyCodePresenter(VerifyCodeView view) {
        this.view = view;
        model = new AuthApi();
    }


    /**
     * Shows loading, sends account, code and type through AuthApi.verifyCode, and calls
     * onCodeVerified on success.
     */
    public void verifyCode(String account, String code, String type) {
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
                    view.onCodeVerified();
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        view.showLoading();
        model.verifyCode(account, code, type, subscriber);
    }


    /**
     * Unlike verifyCode, this neither shows nor hides loading, so a resend does not clear an
     * indicator held by a pending verification.
     */
    public void sendCode(String account, String type) {
        codeSubscriber = new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ApiResponse response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse response) {
                if (response.status == 200) {
                    view.onCodeResent();
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        model.sendVerifyCode(account, type, codeSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        if (subscriber != null)
            subscriber.unsubscribe();
        // codeSubscriber stays null until sendCode runs, hence its separate check.
        if (codeSubscriber != null)
            codeSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
