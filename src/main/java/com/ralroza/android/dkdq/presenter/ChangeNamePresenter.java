/*
 * Sends a new nickname through UserProfileApi with a single Subscriber kept in a field.
 * showLoading runs before the request, and onNext passes the response to handleResponse, which
 * toasts the server message and, on 200, also calls onNickNameChanged. detach unsubscribes that
 * subscriber and drops the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.UserProfileApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.ChangeNameView;

/**
 * Sends a new nickname and reports the outcome to a ChangeNameView
 * through toasts and loading state.
 */
public class ChangeNamePresenter extends BasePresenter {
    private Subscriber subscriber;
    ChangeNameView view;
    UserProfileApi model;

    public ChangeNamePresenter(ChangeNameView view) {
        this.view = view;
        model = new UserProfileApi();
    }


    public void updateNickName(String nickName) {
        subscriber = new Subscriber<ApiResponse<String>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<String> response) {
                handleResponse(response);
            }


            public void handleResponse(ApiResponse<String> response) {
                // Loading is hidden as soon as a response arrives, so the view sees hideLoading
                // twice when the stream then also completes.
                view.hideLoading();
                if (response.status == 200) {
                    view.showToast(response.msg);
                    view.onNickNameChanged();
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // showLoading must come before the request, because the subscriber may hide loading as
        // soon as a response is delivered.
        view.showLoading();
        model.updateNickName(nickName, subscriber);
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
