/*
 * Submits user feedback through one Subscriber kept in a field. Loading is shown before the call
 * and hidden when the stream completes or errors. handleResponse splits on status 200, and detach
 * unsubscribes the subscriber and drops the view reference.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.FeedbackApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.view.FeedbackView;

/**
 * Sends the contact and the problem through FeedbackApi.submitFeedback and tells the view on
 * success.
 */
public class FeedbackPresenter extends BasePresenter {
    private Subscriber<ApiResponse> subscriber;
    FeedbackView view;
    FeedbackApi model;

    public FeedbackPresenter(FeedbackView view) {
        this.view = view;
        model = new FeedbackApi();
    }


    /**
     * Neither contactWay nor problemDetail is checked for null or empty here; both go straight to
     * FeedbackApi.
     */
    public void submitFeedback(String contactWay, String problemDetail) {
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
                // A 200 response is reported without a message; any other status toasts.
                if (response.status == 200) {
                    view.onFeedbackSubmitted();
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // Loading is shown before the request so that the subscriber's onCompleted or onError has
        // an indicator to hide.
        view.showLoading();
        model.submitFeedback(contactWay, problemDetail, subscriber);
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
