/*
 * Loads the home screen's data: a paged list of items, the banners, and the grid entries. Each
 * method builds its params and passes the RetrofitClient call with the subscriber to
 * RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.BannerBean;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

import java.util.List;

/**
 * 首页相关
 * 1.首页列表
 * 2.banner列表
 * 3.宫格列表
 */
public class HomeApi {

    public void getHomeData(int p, int pageSize, int isHot, Subscriber<ApiResponse<List<HomeDataBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        // p, page_size and is_hot go out exactly as given, with no range check here.
        builder.addParam("p", p);
        builder.addParam("page_size", pageSize);
        builder.addParam("is_hot", isHot);

        RequestHelper.request(RetrofitClient.getInstance().getHomeDataList(builder.getParams()), callback);
    }

    public void getBanners(Subscriber<ApiResponse<List<BannerBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getBannerList(builder.getParams()), callback);
    }


    public void getGridList(Subscriber<ApiResponse<List<GridBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        // is_hot is fixed at 1 here, while getHomeData lets the caller choose it.
        builder.addParam("is_hot", 1);
        RequestHelper.request(RetrofitClient.getInstance().getHomeGridList(builder.getParams()), callback);
    }
}
