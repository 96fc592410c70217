/*
 * Updates the phone number through UserProfileApi.updatePhone with one stored Subscriber. The
 * view's loading indicator is shown before the request and hidden in onCompleted or onError. Each
 * response is toasted, and detach unsubscribes the subscriber and nulls the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.UserProfileApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.ChangePhoneView;

/**
 * Submits a new phone number and tells the view when the server answers 200.
 */
public class ChangePhonePresenter extends BasePresenter {
    private Subscriber<ApiResponse> subscriber;
    private ChangePhoneView view;
    private UserProfileApi model;

    public ChangePhonePresenter(ChangePhoneView view) {
        this.view = view;
        model = new UserProfileApi();

    }


    /**
     * phone is forwarded to UserProfileApi.updatePhone unchanged; this method does no format or
     * empty check.
     */
    public void updatePhone(String phone) {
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
                // The message is shown for every status; only 200 also tells the view.
                view.showToast(response.msg);
                if (response.status == 200) {
                    view.onPhoneChanged();
                }
            }
        };
        // Showing loading first pairs with the hideLoading in onCompleted and onError.
        view.showLoading();
        model.updatePhone(phone, subscriber);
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
