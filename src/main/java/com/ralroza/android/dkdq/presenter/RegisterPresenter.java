package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.UserProfileApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.PageLoader;
import com.ralroza.android.dkdq.view.ChangePasswordView;

/**
 * Sends phone, password and verification code through UserProfileApi and closes the dialog on
 * success.
 */
public class RegisterPresenter extends PageLoader {
    private Subscriber<ApiResponse> subscriber;
    private ChangePasswordView view;
    private UserProfileApi model;

    public RegisterPresenter(ChangePasswordView view) {
        this.view = view;
        model = new UserProfileApi();
    }

    public void register(String phone, String password, String verifyCode) {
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
                // The server message is toasted on every status, success included.
                view.showToast(response.msg);
                if (response.status == 200) {
                    view.onPasswordChanged();
                }
            }
        };

        // Each call replaces subscriber, so detach only ends the most recent request.
        view.showLoading();
        model.changePassword(phone, password, verifyCode, subscriber);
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
