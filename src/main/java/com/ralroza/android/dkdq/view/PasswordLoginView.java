/*
 * Password login screen callback; the login result arrives as a JSONObject.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

import org.json.JSONObject;

public interface PasswordLoginView extends BaseView {

    void onLoggedIn(JSONObject jsonObject);

}
