package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface ListView2 extends BaseView {

    void hideList();
}
