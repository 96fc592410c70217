/*
 * Fetches the current user's profile through UserInfoApi with one Subscriber field. Loading is
 * shown before the request and hidden when the stream completes or fails. A 200 passes the
 * UserInfoBean to showUserInfo, and other statuses toast the message. detach unsubscribes and
 * clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.UserInfoApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.UserInfoBean;
import com.ralroza.android.dkdq.view.UserInfoView;

public class UserInfoPresenter extends BasePresenter {
    private Subscriber<ApiResponse<UserInfoBean>> subscriber;
    UserInfoView view;
    UserInfoApi model;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
        model = new UserInfoApi();
    }


    public void loadUserInfo() {
        subscriber = new Subscriber<ApiResponse<UserInfoBean>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<UserInfoBean> loginBeanApiResponse) {
                handleResponse(loginBeanApiResponse);
            }

            public void handleResponse(ApiResponse<UserInfoBean> response) {
                // response.data reaches the view unchanged, with no null check here.
                if (response.status == 200) {
                    view.showUserInfo(response.data);
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        // The subscriber is stored before the request starts, so detach can cancel it.
        view.showLoading();
        model.getUserInfo(subscriber);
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
