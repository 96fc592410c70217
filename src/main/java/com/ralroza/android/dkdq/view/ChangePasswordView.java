/*
 * Screen callback for a successful password change; other calls come from BaseView.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;

public interface ChangePasswordView extends BaseView {


    void onPasswordChanged();

}
