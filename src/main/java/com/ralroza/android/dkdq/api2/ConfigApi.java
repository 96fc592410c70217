/*
 * Fetches app-level data from the server: the online configuration, an activation report carrying
 * device details, and an advertisement. Each method fills a ParamsBuilder with its arguments, if
 * any, and passes the RetrofitClient call and a subscriber typed to the expected bean to
 * RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.ActiveBean;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.bean.OnlineConfigBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

/**
 * 配置相关
 * 1.在线配置
 * 2.激活上报
 * 3.获取广告
 */
public class ConfigApi {

    /**
     * 获取在线配置
     */
    public void getOnlineConfig(Subscriber<ApiResponse<OnlineConfigBean>> callback) {
        // No arguments are added, so only what ParamsBuilder.create() supplies by itself is sent.
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getOnlineConfig(builder.getParams()), callback);
    }

    /**
     * 激活上报
     */
    public void activate(String userKey, String platform, String osVersion, String model,
                         String isRoot, String androidMacAddress, String rp,
                         String network, String operator, Subscriber<ApiResponse<ActiveBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        // All nine device fields are sent as strings under snake_case keys, is_root included, so
        // callers turn flags and numbers into text before calling.
        builder.addParam("user_key", userKey);
        builder.addParam("platform", platform);
        builder.addParam("os_version", osVersion);
        builder.addParam("model", model);
        builder.addParam("is_root", isRoot);
        builder.addParam("android_mac_address", androidMacAddress);
        builder.addParam("rp", rp);
        builder.addParam("network", network);
        builder.addParam("operator", operator);
        RequestHelper.request(RetrofitClient.getInstance().activate(builder.getParams()), callback);
    }

    /**
     * Unlike RecommendApi.getAdvertisement, this uses the client's getAdvertisement call.
     */
    public void getAdvertisement(Subscriber<ApiResponse<AdvertisementBean>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getAdvertisement(builder.getParams()), callback);
    }
}
