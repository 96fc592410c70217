/*
 * Updates the logged-in user's nickname or phone number, or changes the password. Each method
 * first checks EncryptUtil.isLoggedIn and returns without a request when it is false. Otherwise it
 * builds params and passes the RetrofitClient call with the subscriber to RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 用户资料相关接口
 */
public class UserProfileApi {

    /**
     * 更新昵称
     * @param newNickName 新昵称
     * @param callback 回调
     */
    public void updateNickName(String newNickName, Subscriber<ApiResponse> callback) {
        // The early return sends no event to the callback, so the caller gets neither onNext nor
        // onError.
        if (!EncryptUtil.isLoggedIn()) {
            return;
        }
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("new_nick_name", newNickName);
        RequestHelper.request(RetrofitClient.getInstance().updateNickName(builder.getParams()), callback);
    }

    /**
     * 更新手机号
     * @param phone 新手机号
     * @param callback 回调
     */
    public void updatePhone(String phone, Subscriber<ApiResponse> callback) {
        if (!EncryptUtil.isLoggedIn()) {
            return;
        }
        ParamsBuilder builder = ParamsBuilder.create();
        // Uses the same phone key as ActionApi.submitPhone, but targets updatePhone and requires a
        // login.
        builder.addParam("phone", phone);
        RequestHelper.request(RetrofitClient.getInstance().updatePhone(builder.getParams()), callback);
    }

    /**
     * 修改密码
     * @param account 账号
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param callback 回调
     */
    public void changePassword(String account, String oldPassword, String newPassword, Subscriber<ApiResponse> callback) {
        if (!EncryptUtil.isLoggedIn()) {
            return;
        }
        ParamsBuilder builder = ParamsBuilder.create();
        // account is sent along with both passwords, while the other two updates send only the
        // changed value.
        builder.addParam("account", account);
        builder.addParam("old_password", oldPassword);
        builder.addParam("new_password", newPassword);
        RequestHelper.request(RetrofitClient.getInstance().changePassword(builder.getParams()), callback);
    }
}
