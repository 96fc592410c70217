/*
 * Fetches a recommendation list and an advertisement through RecommendApi, each with its own
 * Subscriber field. Recommendations are not shown; a 200 list is converted with Gson into an
 * org.json JSONArray and stored through SpUtils. The advertisement subscriber passes a 200
 * response to the AdvertisementView. detach unsubscribes both subscribers and clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.google.gson.Gson;
import com.ralroza.android.dkdq.api2.RecommendApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.bean.RecommendBean;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.AdvertisementView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendPresenter extends BasePresenter {
    private Subscriber<ApiResponse<List<RecommendBean>>> recommendSubscriber;
    private Subscriber<ApiResponse<AdvertisementBean>> adSubscriber;
    AdvertisementView view;
    RecommendApi model;

    public RecommendPresenter(AdvertisementView view) {
        this.view = view;
        model = new RecommendApi();
    }


    public void loadRecommend() {
        recommendSubscriber = new Subscriber<ApiResponse<List<RecommendBean>>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<List<RecommendBean>> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<List<RecommendBean>> response) {
                // Non-200 recommendation responses are dropped without a toast. A JSONException
                // during the reparse skips the SpUtils write, so any earlier "recommendList" value
                // stays in place.
                if (response.status == 200) {
                    Gson gson = new Gson();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(gson.toJson(response.data));
                        SpUtils.put(MyApplication.getInstance(), "recommendList", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        model.getRecommend(recommendSubscriber);
    }

    public void loadAdvertisement() {
        adSubscriber = new Subscriber<ApiResponse<AdvertisementBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ApiResponse<AdvertisementBean> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<AdvertisementBean> response) {
                if (response.status == 200) {
                    // The whole ApiResponse, status and message included, goes to
                    // showAdvertisement rather than just its data; any other status does nothing.
                    view.showAdvertisement(response);
                }
            }
        };
        model.getAdvertisement(adSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        if (recommendSubscriber != null)
            recommendSubscriber.unsubscribe();
        if (adSubscriber != null)
            adSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
