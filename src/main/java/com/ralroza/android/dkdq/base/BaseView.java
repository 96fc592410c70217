/*
 * Callbacks a view offers presenters: toast messages and a loading indicator.
 */
package com.ralroza.android.dkdq.base;

public interface BaseView {

    void showToast(String msg);

    void showLoading();

    void hideLoading();

}
