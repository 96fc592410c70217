package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface JsonResultView extends BaseView {

    /**
     * 隐藏tips
     */
    void hideTips();

    void showJsonResult(JSONObject jsonObject);

}
