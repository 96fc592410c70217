package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface JsonDataView extends BaseView {

    void showJsonData(JSONObject jsonObject);

}
