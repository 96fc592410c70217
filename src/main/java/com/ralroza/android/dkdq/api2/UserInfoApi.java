/*
 * Fetches the current user's profile as a UserInfoBean, but only when EncryptUtil reports a
 * logged-in user.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.UserInfoBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 用户信息相关
 */
public class UserInfoApi {

    /**
     * 获取用户信息
     * @param callback 回调
     */
    public void getUserInfo(Subscriber<ApiResponse<UserInfoBean>> callback) {
        // Without a login the method returns early and never calls the callback, so a caller
        // waiting on it gets neither a result nor an error.
        if (!EncryptUtil.isLoggedIn()) {
            return;
        }
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getUserInfo(builder.getParams()), callback);
    }
}
