/*
 * Sends two kinds of report to the server: a click, given by its type and target id, and a phone
 * number. Each method packs its arguments into a ParamsBuilder and passes the resulting params,
 * with the caller's subscriber, to RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 数据上报
 */
public class ActionApi {

    /**
     * 上报点击:click_type 点击类型, type_id 对应的 id
     */
    public void reportClick(int clickType, int typeId, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("click_type", clickType);
        builder.addParam("type_id", typeId);
        // Both ints are sent unchanged under the keys click_type and type_id.
        RequestHelper.request(RetrofitClient.getInstance().reportClick(builder.getParams()), callback);
    }

    /**
     * 上传用户 手机号
     */
    public void submitPhone(String phone, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("phone", phone);

        RequestHelper.request(RetrofitClient.getInstance().submitPhone(builder.getParams()), callback);
    }
}
