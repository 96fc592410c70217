package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface JsonAckView extends BaseView {

    void showJsonAck(JSONObject jsonObject);

}
