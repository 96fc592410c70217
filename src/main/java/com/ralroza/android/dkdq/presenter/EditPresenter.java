package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.AuthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.PageLoader;
import com.ralroza.android.dkdq.view.VerifyCodeView;

/**
 * Holds two independent AuthApi requests; separate subscriber fields keep one from overwriting the
 * other.
 */
public class EditPresenter extends PageLoader {
    private Subscriber<ApiResponse> subscriber;
    private Subscriber<ApiResponse> fieldSubscriber;
    private VerifyCodeView view;
    private AuthApi model;

    public EditPresenter(VerifyCodeView view) {
        this.view = view;
        model = new AuthApi();
    }


    /**
     * Shows loading, sends realName, wechat and id through AuthApi.verifyCode, and calls
     * onCodeVerified on success.
     */
    public void editProfile(String realName, String wechat,String id) {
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
        model.verifyCode(realName,wechat,id,subscriber);
    }


    /**
     * Runs without a loading indicator; completion and error are ignored, so only a delivered
     * response reaches the view.
     */
    public void editField(String key, String value) {
        fieldSubscriber = new Subscriber<ApiResponse>() {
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
        model.sendVerifyCode(key, value, fieldSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        if (subscriber != null)
            subscriber.unsubscribe();
        // Both subscribers are ended before view is cleared, because every callback dereferences
        // view.
        if (fieldSubscriber != null)
            fieldSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
