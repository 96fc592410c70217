/*
 * Sends phone and new password through AuthApi.resetPassword and reports the outcome to the view:
 * a 200 status calls onPasswordReset, and any other status shows the response msg as a toast.
 * Loading is shown before the request and hidden when it completes or fails.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.AuthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.ResetPasswordView;

/**
 * Sets a new password for phone; a 200 answer tells the view.
 */
public class ResetPasswordPresenter extends BasePresenter {
    /**
     * Replaced on each resetPassword call, so detach can cancel only the latest request.
     */
    private Subscriber<ApiResponse> subscriber;
    private ResetPasswordView view;
    private AuthApi model;

    public ResetPasswordPresenter(ResetPasswordView view) {
        this.view = view;
        model = new AuthApi();
    }

    public void resetPassword(String phone, String password) {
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
                    view.onPasswordReset();
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        view.showLoading();
        model.resetPassword(phone, password, subscriber);
    }

    @Override
    public void detach() {
        super.detach();
        // Unsubscribing first stops callbacks that would otherwise dereference the view that is
        // nulled next.
        if (subscriber != null)
            subscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
