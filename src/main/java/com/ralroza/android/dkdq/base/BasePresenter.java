/*
 * Base presenter that sends click reports: reportClick passes both ints to ActionApi.reportClick
 * with a subscriber whose onNext casts each item to ApiResponse.
 */
package com.ralroza.android.dkdq.base;

import rx.Subscriber;

import com.ralroza.android.dkdq.api2.ActionApi;

public class BasePresenter<M, V> {

    private ActionApi repository;

    public void reportClick(int activeType, int loanType) {

        // Created on the first report and reused by later calls on the same presenter.
        if (repository == null) {
            repository = new ActionApi();
        }

        Subscriber subscriber = new Subscriber() {
            @Override
            public void onNext(Object o) {
                // A non-ApiResponse item would throw ClassCastException here.
                handleResponse((ApiResponse) o);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            public void handleResponse(ApiResponse response) {
            }
        };

        repository.reportClick(activeType, loanType, subscriber);
    }

    public void detach() {
    }
}
