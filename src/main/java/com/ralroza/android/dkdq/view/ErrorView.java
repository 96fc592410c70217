package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface ErrorView extends BaseView {

    void showError();

    void hideLoading2();

}
