/*
 * Drives a category screen through two independent requests. loadHomeData asks LoanApi for a page
 * of loans filtered by type, money range and order type; loadHotTypes asks it for the loan type
 * grid. Each call builds a new RxJava Subscriber, keeps it in a field and hands it to LoanApi.
 * That subscriber's onNext passes the response to its own handleResponse, which branches on the
 * status code and calls the HomeDataView, while onCompleted and onError only hide loading. detach
 * unsubscribes both stored subscribers and then clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.google.gson.Gson;
import com.ralroza.android.dkdq.api2.LoanApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.view.HomeDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads a filtered, paged loan list and the loan types for a category screen.
 */
public class CategoryPresenter extends BasePresenter {
    /**
     * Holds the subscriber from the latest loadHomeData call only; a second call overwrites it, so
     * detach unsubscribes just that most recent one.
     */
    private Subscriber<ApiResponse<List<HomeDataBean>>> homeSubscriber;
    private Subscriber<ApiResponse<List<GridBean>>> gridSubscriber;
    HomeDataView view;
    LoanApi model;

    public CategoryPresenter(HomeDataView view) {
        this.view = view;
        model = new LoanApi();
    }

    /**
     * All six arguments go unchanged to LoanApi.getLoanList; this method never calls showLoading,
     * although its subscriber hides loading when the stream ends.
     */
    public void loadHomeData(int page, int pageSize, int loanType, int moneyDown, int moneyUp, int orderType) {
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
            public void onNext(ApiResponse<List<HomeDataBean>> homeDataBeanApiResponse) {
                handleResponse(homeDataBeanApiResponse);
            }

            public void handleResponse(ApiResponse<List<HomeDataBean>> response) {
                // A 200 passes response.data to showHomeList as is. A 4005 first shows an empty
                // ArrayList, which lets the view replace any rows it already shows, and then
                // toasts the message. Any other status only toasts and leaves the list untouched.
                if (response.status == 200) {
                    view.showHomeList(response.data);
                } else if (response.status == 4005) {
                    view.showHomeList(new ArrayList<HomeDataBean>());
                    view.showToast(response.msg);
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        model.getLoanList(page, pageSize, loanType, moneyDown, moneyUp, orderType, homeSubscriber);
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
                // Only a 200 reaches the view's loan types; any other status shows the server
                // message instead.
                if (response.status == 200) {
                    JSONArray array = null;
                    try {
                        Gson gson = new Gson();
                        // showLoanTypes takes an org.json JSONArray, so the Gson output is
                        // reparsed; on JSONException the view receives nothing and no toast
                        // appears.
                        array = new JSONArray(gson.toJson(response.data));
                        view.showLoanTypes(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.showToast(response.msg);
                }

            }
        };
        model.getGridList(gridSubscriber);

    }

    @Override
    public void detach() {
        super.detach();
        if (homeSubscriber != null)
            homeSubscriber.unsubscribe();
        if (gridSubscriber != null)
            gridSubscriber.unsubscribe();

        if (view != null)
            view = null;
    }
}
