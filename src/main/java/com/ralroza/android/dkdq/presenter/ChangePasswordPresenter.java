/*
 * Changes the password through UserProfileApi.changePassword, using one Subscriber kept in a
 * field. showLoading runs first, and onCompleted or onError hide loading when the stream ends.
 * handleResponse toasts the message for any status and adds onPasswordChanged for 200. detach
 * unsubscribes the subscriber and clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.UserProfileApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.ChangePasswordView;

/**
 * Sends the account with the old and the new password through UserProfileApi and tells the view
 * on success.
 */
public class ChangePasswordPresenter extends BasePresenter {
    private Subscriber<ApiResponse> subscriber;
    private ChangePasswordView view;
    private UserProfileApi model;

    public ChangePasswordPresenter(ChangePasswordView view) {
        this.view = view;
        model = new UserProfileApi();
    }

    public void changePassword(String account, String oldPassword, String newPassword) {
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
                // The message is toasted even on success, so a 200 produces both a toast and
                // onPasswordChanged, in that order.
                view.showToast(response.msg);
                if (response.status == 200) {
                    view.onPasswordChanged();
                }
            }
        };

        // Loading is shown before the request starts, so the hideLoading calls in onCompleted and
        // onError pair with this call.
        view.showLoading();
        model.changePassword(account, oldPassword, newPassword, subscriber);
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
