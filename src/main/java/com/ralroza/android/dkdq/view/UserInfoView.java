/*
 * View contract with a single callback that hands a UserInfoBean to the implementing screen.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;
import com.ralroza.android.dkdq.bean.UserInfoBean;

public interface UserInfoView extends BaseView {

    void showUserInfo(UserInfoBean userInfoBean);

}
