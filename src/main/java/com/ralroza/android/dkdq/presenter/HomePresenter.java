/*
 * Loads the three parts of the home screen: banners, the hot loan type grid and a page of home
 * data, each through HomeApi with its own Subscriber field. Banner and grid responses with status
 * 200 are shown in the BannerGridView and also cached through SpUtils. Home data is shown only,
 * with status 4005 turned into an empty list plus a toast. The three loads run independently and
 * in any order. detach unsubscribes whichever subscribers exist and clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.HomeApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.BannerBean;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.BannerGridView;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter {
    private HomeApi model;
    /**
     * One field per request type, so a new call of the same load method replaces only its own
     * subscriber and detach can cancel all three.
     */
    private Subscriber<ApiResponse<List<BannerBean>>> bannerSubscriber;
    private Subscriber<ApiResponse<List<GridBean>>> gridSubscriber;
    private Subscriber<ApiResponse<List<HomeDataBean>>> homeSubscriber;
    private BannerGridView view;

    public HomePresenter(BannerGridView view) {
        this.view = view;
        model = new HomeApi();
    }

    public void loadBanners() {
        bannerSubscriber = new Subscriber<ApiResponse<List<BannerBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ApiResponse<List<BannerBean>> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<List<BannerBean>> response) {
                // This subscriber hides loading here, on each response, rather than in onCompleted
                // or onError as the grid and home data subscribers do.
                view.hideLoading();
                if (response.status == 200) {
                    view.showBanners(response.data);
                    // The cache is written only on 200, after the view already has the data, under
                    // the key "banner".
                    SpUtils.put(MyApplication.getInstance(), "banner", response.data);
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        model.getBanners(bannerSubscriber);
    }


    public void loadHotTypes() {
        gridSubscriber = new Subscriber<ApiResponse<List<GridBean>>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<List<GridBean>> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<List<GridBean>> response) {
                if (response.status == 200) {
                    view.showGrids(response.data);
                    // Same pattern as banners, cached under "hottype" only on status 200.
                    SpUtils.put(MyApplication.getInstance(), "hottype", response.data);
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        model.getGridList(gridSubscriber);
    }


    /**
     * page, pageSize and isHot are forwarded unchanged to HomeApi.getHomeData.
     */
    public void loadHomeData(int page, int pageSize, int isHot) {
        homeSubscriber = new Subscriber<ApiResponse<List<HomeDataBean>>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<List<HomeDataBean>> response) {
                handleResponse(response);
            }


            public void handleResponse(ApiResponse<List<HomeDataBean>> response) {
                // A 4005 shows an empty list before the toast, so the view can clear previous
                // items; any other non-200 status only toasts and leaves the shown data as it was.
                if (response.status == 200) {
                    view.showHomeData(response.data);
                } else if (response.status == 4005) {
                    view.showHomeData(new ArrayList<HomeDataBean>());
                    view.showToast(response.msg);
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        model.getHomeData(page, pageSize, isHot, homeSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        // Each subscriber is null until its load method has run once, hence the separate checks.
        if (bannerSubscriber != null)
            bannerSubscriber.unsubscribe();
        if (gridSubscriber != null)
            gridSubscriber.unsubscribe();
        if (homeSubscriber != null)
            homeSubscriber.unsubscribe();

        if (view != null)
            view = null;
    }
}
