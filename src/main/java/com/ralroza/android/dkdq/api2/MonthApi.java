/*
 * Fetches the list of monthly entries as MouthBean objects, and a single entry by its id, through
 * RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.MouthBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

import java.util.List;

/**
 * 月度数据相关
 */
public class MonthApi {

    /**
     * 获取月度列表
     */
    public void getMonthList(Subscriber<ApiResponse<List<MouthBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getMonthList(builder.getParams()), callback);
    }

    /**
     * 按 id 请求
     * @param id id
     * @param callback 回调
     */
    public void getMonthById(int id, Subscriber<ApiResponse> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        // The id goes out as given; unlike getMonthList, the result is a plain ApiResponse, so no
        // bean type is fixed for it here.
        builder.addParam("id", id);
        RequestHelper.request(RetrofitClient.getInstance().getMonthById(builder.getParams()), callback);
    }
}
