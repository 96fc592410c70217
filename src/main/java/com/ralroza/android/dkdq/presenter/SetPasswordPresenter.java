/*
 * Submits phone and password through AuthApi.loginByPassword and, on a 200 status, turns the
 * response into a logged-in session. The user id becomes the JPush alias, the token is saved under
 * "token" (the key EncryptUtil.isLoggedIn reads), and the LoginBean is handed to onRegistered as a
 * JSONObject. Other statuses toast the server msg, and loading spans the whole request.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.ralroza.android.dkdq.api2.AuthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.LoginBean;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.SetPasswordView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers phone with a password; on success binds push and stores the token as the login
 * presenters do.
 */
public class SetPasswordPresenter extends BasePresenter {
    private Subscriber<ApiResponse<LoginBean>> subscriber;
    private SetPasswordView view;
    private AuthApi model;

    public SetPasswordPresenter(SetPasswordView view) {
        this.view = view;
        model = new AuthApi();
    }

    public void setPassword(String phone, String password) {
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
                        // Alias and token are set before the JSON conversion, so a JSONException
                        // below still leaves the user logged in while the view is never told.
                        JPushInterface.setAlias(MyApplication.getInstance(), 0, response.data.getUser_id());
                        SpUtils.put(MyApplication.getInstance(), "token", response.data.getToken());
                        // Gson serialises the bean and org.json parses that text again, so the
                        // view receives the bean's serialised field names as JSONObject keys.
                        Gson gson = new Gson();
                        view.onRegistered(new JSONObject(gson.toJson(response.data)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        view.showLoading();
        model.loginByPassword(phone, password, subscriber);
    }

    @Override
    public void detach() {
        // super.detach runs first, then the subscriber is cancelled before the view reference is
        // dropped.
        super.detach();
        if (subscriber != null)
            subscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
