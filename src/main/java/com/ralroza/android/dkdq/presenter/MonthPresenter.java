/*
 * Loads a list of month entries and, separately, a single month by id through MonthApi, each with
 * its own Subscriber field. The list subscriber shows a 200 response in the MouthView and toasts
 * the message for any other status, hiding loading when the stream ends. The detail request goes
 * to MonthApi.getMonthById with its own subscriber. detach unsubscribes both subscribers and
 * clears the view.
 */
package com.ralroza.android.dkdq.presenter;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.MonthApi;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BasePresenter;
import com.ralroza.android.dkdq.bean.MouthBean;
import com.ralroza.android.dkdq.view.MouthView;

import java.util.List;

public class MonthPresenter extends BasePresenter {
    private MonthApi model;
    private Subscriber<ApiResponse<List<MouthBean>>> monthSubscriber;
    private Subscriber<ApiResponse> detailSubscriber;
    private MouthView view;

    public MonthPresenter(MouthView view) {
        this.view = view;
        model = new MonthApi();
    }


    /**
     * No showLoading call happens here, although the subscriber calls hideLoading on completion or
     * error.
     */
    public void loadMonths() {
        monthSubscriber = new Subscriber<ApiResponse<List<MouthBean>>>() {
            @Override
            public void onCompleted() {
                view.hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoading();
            }

            @Override
            public void onNext(ApiResponse<List<MouthBean>> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<List<MouthBean>> response) {
                if (response.status == 200) {
                    view.showMouthList(response.data);
                } else {
                    view.showToast(response.msg);
                }
            }
        };
        // The request starts only after the new subscriber is stored, so a detach that follows can
        // unsubscribe it.
        model.getMonthList(monthSubscriber);
    }

    public void loadMonthDetail(int id) {
        detailSubscriber = new Subscriber<ApiResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ApiResponse response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse response) {

            }
        };
        model.getMonthById(id, detailSubscriber);
    }

    @Override
    public void detach() {
        super.detach();
        // Either subscriber is null if its load method never ran, so each is checked on its own.
        if (monthSubscriber != null)
            monthSubscriber.unsubscribe();
        if (detailSubscriber != null)
            detailSubscriber.unsubscribe();
        if (view != null)
            view = null;
    }
}
