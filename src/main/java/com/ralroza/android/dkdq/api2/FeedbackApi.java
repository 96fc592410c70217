/*
 * Submits a contact way and a problem description as feedback, but only when EncryptUtil reports a
 * logged-in user.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 反馈接口
 */
public class FeedbackApi {

    /**
     * 提交反馈意见
     * @param contactWay 联系方式
     * @param problemDetail 问题详情
     * @param callback 回调
     */
    public void submitFeedback(String contactWay, String problemDetail, Subscriber<ApiResponse> callback) {
        // When not logged in, the method returns before building any request, and the callback
        // receives no event at all.
        if (!EncryptUtil.isLoggedIn()) {
            return;
        }
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("contact_way", contactWay);
        builder.addParam("problem_detail", problemDetail);
        RequestHelper.request(RetrofitClient.getInstance().submitFeedback(builder.getParams()), callback);
    }
}
