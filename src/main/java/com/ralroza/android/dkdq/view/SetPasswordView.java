/*
 * SetPasswordPresenter passes the login data as a JSONObject after storing the token.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface SetPasswordView extends BaseView {

    void onRegistered(JSONObject jsonObject);

}
