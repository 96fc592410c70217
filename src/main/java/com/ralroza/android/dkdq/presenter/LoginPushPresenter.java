/*
 * Logs in with account and password through LoginApi.login, with one Subscriber kept in a field.
 * Loading is shown before the request and hidden on completion or error. On status 200 the user id
 * becomes the JPush alias, push delivery is resumed, the token is stored, and the bean reaches the
 * view as a JSONObject; other statuses are toasted. detach unsubscribes and drops the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralroza.android.dkdq.api2.LoginApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.LoginBean;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.PasswordLoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with account and password, then binds push and stores the token.
 */
public class LoginPushPresenter extends BasePresenter {
    /**
     * Raw type; it holds the ApiResponse<LoginBean> subscriber built in login.
     */
    Subscriber subscriber;
    PasswordLoginView view;
    LoginApi model;

    public LoginPushPresenter(PasswordLoginView view) {
        this.view = view;
        model = new LoginApi();
    }

    public void login(String account, String password) {
        subscriber = new Subscriber<ApiResponse<LoginBean>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<LoginBean> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<LoginBean> response) {
                if (response.status == 200) {
                    try {
                        // The order is alias, resumePush, then store the token, then convert to
                        // JSON. A JSONException at the conversion skips onLoggedIn, while the
                        // first three steps have already taken effect.
                        JPushInterface.setAlias(MyApplication.getInstance(), 0, response.data.getUser_id());
                        JPushInterface.resumePush(MyApplication.getInstance());
                        SpUtils.put(MyApplication.getInstance(), "token", response.data.getToken());
                        Gson gson = new Gson();
                        view.onLoggedIn(new JSONObject(gson.toJson(response.data)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // Loading is shown first so that the hideLoading in onCompleted and onError pairs with it.
        view.showLoading();
        model.login(account, password, subscriber);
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
