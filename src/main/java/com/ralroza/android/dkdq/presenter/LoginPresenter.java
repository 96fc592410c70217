/*
 * Handles phone-code login and sending the login code, each with its own Subscriber field and both
 * reporting to one CodeLoginView. Each flow shows loading before its request and hides it when the
 * stream completes or errors. A successful login sets the JPush alias to the user id, stores the
 * token through SpUtils, and hands the LoginBean to the view as a JSONObject. detach unsubscribes
 * both subscribers and clears the view.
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
import com.ralroza.android.dkdq.view.CodeLoginView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a phone and code and requests login codes; both flows share one CodeLoginView.
 */
public class LoginPresenter extends BasePresenter {

    /**
     * Kept separate from codeSubscriber so that sending a code while a login is pending does not
     * replace the login subscriber.
     */
    private Subscriber<ApiResponse<LoginBean>> loginSubscriber;
    private Subscriber<ApiResponse> codeSubscriber;
    private CodeLoginView view;
    private LoginApi model;

    public LoginPresenter(CodeLoginView view) {
        this.view = view;
        model = new LoginApi();
    }

    public void login(String phone, String verifyCode) {
        loginSubscriber = new Subscriber<ApiResponse<LoginBean>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<LoginBean> loginBeanApiResponse) {
                handleResponse(loginBeanApiResponse);
            }

            public void handleResponse(ApiResponse<LoginBean> response) {
                if (response.status == 200) {
                    try {
                        // On 200 the steps run in this order: set the push alias, store the token
                        // under "token", then convert the bean to JSON for onLoggedIn. A
                        // JSONException from that conversion skips onLoggedIn and shows no toast,
                        // although the alias and token are already set.
                        JPushInterface.setAlias(MyApplication.getInstance(), 0, response.data.getUser_id());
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
        // Loading is shown before the request; onCompleted or onError hides it.
        view.showLoading();
        model.loginWithCode(phone, verifyCode, loginSubscriber);
    }

    /**
     * Sends a login code to phone; success only tells the view.
     */
    public void sendLoginCode(String phone) {
        codeSubscriber = new Subscriber<ApiResponse>() {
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
                    view.onCodeSent();
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        // The code request uses the same loading indicator as login, so either flow's end hides
        // it.
        view.showLoading();
        model.sendLoginCode(phone, codeSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        if (loginSubscriber != null)
            loginSubscriber.unsubscribe();
        if (codeSubscriber != null)
            codeSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
