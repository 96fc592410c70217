/*
 * VerifyCodePresenter calls onCodeResent after a resend and onCodeVerified after a check, each
 * only on 200.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface VerifyCodeView extends BaseView {

    void onCodeResent();

    void onCodeVerified();

}
