/*
 * SendCodePresenter calls onCodeSent only on a 200 answer; failures arrive as toasts.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface SendCodeView extends BaseView {

    void onCodeSent();
}
