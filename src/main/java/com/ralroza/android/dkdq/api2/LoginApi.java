/*
 * Handles login by password or by a code, and requests that code. Each method builds its params
 * and passes the matching RetrofitClient call with the subscriber to RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.LoginBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 登录相关
 */
public class LoginApi {

    /**
     * Sends the same account and password keys as AuthApi.loginByPassword, but through the
     * client's login call.
     */
    public void login(String account, String password, Subscriber<ApiResponse<LoginBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        builder.addParam("password", password);

        RequestHelper.request(RetrofitClient.getInstance().login(builder.getParams()), callback);
    }

    public void sendLoginCode(String account, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        // type is the int 3 here, while AuthApi.sendVerifyCode sends a caller-chosen string to the
        // same endpoint.
        builder.addParam("type", 3);

        RequestHelper.request(RetrofitClient.getInstance().sendVerifyCode(builder.getParams()), callback);
    }

    public void loginWithCode(String account, String code, Subscriber<ApiResponse<LoginBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        builder.addParam("code", code);

        RequestHelper.request(RetrofitClient.getInstance().loginWithCode(builder.getParams()), callback);
    }

}
