package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.FeedbackApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.PageLoader;
import com.ralroza.android.dkdq.view.FeedbackView;

/**
 * Sends phone and code through FeedbackApi.submitFeedback and closes the sheet on success.
 */
public class ChangePasswordPresenter extends PageLoader {
    private Subscriber<ApiResponse> subscriber;
    FeedbackView view;
    FeedbackApi model;

    public ChangePasswordPresenter(FeedbackView view) {
        this.view = view;
        model = new FeedbackApi();
    }


    public void changePassword(String phone, String verifyCode) {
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
                // A 200 response closes the sheet without a message; any other status keeps it
                // open and toasts.
                if (response.status == 200) {
                    view.onFeedbackSubmitted();
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // Loading is hidden by onCompleted or onError, whichever ends the call.
        view.showLoading();
        model.submitFeedback(phone, verifyCode, subscriber);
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
