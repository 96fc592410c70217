/*
 * Fetches the recommended items with is_hot fixed at 1, and a recommendation advertisement. Each
 * method passes its RetrofitClient call and the subscriber to RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.bean.RecommendBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

import java.util.List;

/**
 * 推荐相关
 * 1.推荐列表
 */
public class RecommendApi {

    public void getRecommend(Subscriber<ApiResponse<List<RecommendBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("is_hot", 1);
        RequestHelper.request(RetrofitClient.getInstance().getRecommendList(builder.getParams()), callback);
    }

    public void getAdvertisement(Subscriber<ApiResponse<AdvertisementBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        // Shares AdvertisementBean with ConfigApi.getAdvertisement but calls the separate
        // getRecommendAdvertisement endpoint.
        RequestHelper.request(RetrofitClient.getInstance().getRecommendAdvertisement(builder.getParams()), callback);
    }
}
