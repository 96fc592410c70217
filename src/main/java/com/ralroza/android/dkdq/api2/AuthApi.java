/*
 * Wraps the account-authentication endpoints: sending a verification code, checking a code,
 * logging in with a password and resetting a password. Every method builds a parameter map from
 * its arguments with ParamsBuilder, picks the matching RetrofitClient call, and hands that call
 * with the caller's subscriber to RequestHelper.request. No fields are kept, so calls share no
 * state here.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.LoginBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 登录认证相关
 */
public class AuthApi {

    /** 发送验证码，type 为验证码类型 */
    public void sendVerifyCode(String account, String type, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        // type is forwarded as the caller's string; LoginApi.sendLoginCode reaches this same
        // endpoint with type fixed at the int 3.
        builder.addParam("type", type);
        RequestHelper.request(RetrofitClient.getInstance().sendVerifyCode(builder.getParams()), callback);
    }

    /** 账号密码登录 */
    public void loginByPassword(String account, String password, Subscriber<ApiResponse<LoginBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        builder.addParam("password", password);
        // Only this method types its result as LoginBean; the other methods here take a subscriber
        // of plain ApiResponse.
        RequestHelper.request(RetrofitClient.getInstance().loginByPassword(builder.getParams()), callback);
    }

    /** 验证码校验 */
    public void verifyCode(String account, String code, String type, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        builder.addParam("code", code);
        builder.addParam("type", type);
        RequestHelper.request(RetrofitClient.getInstance().verifyCode(builder.getParams()), callback);
    }

    /** 重置密码 */
    public void resetPassword(String account, String newPassword, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("account", account);
        builder.addParam("new_password", newPassword);
        RequestHelper.request(RetrofitClient.getInstance().resetPassword(builder.getParams()), callback);
    }
}
