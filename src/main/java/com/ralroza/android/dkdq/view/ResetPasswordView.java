/*
 * ResetPasswordPresenter calls onPasswordReset only on a 200 answer; failures arrive as toasts.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface ResetPasswordView extends BaseView {

    void onPasswordReset();
}
