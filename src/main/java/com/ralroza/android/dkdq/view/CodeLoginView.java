/*
 * Callbacks for code login: the code is sent, then the login data arrives as a JSONObject.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface CodeLoginView extends BaseView {

    /**
     * 验证码已发送
     */
    void onCodeSent();

    void onLoggedIn(JSONObject jsonObject);

}
