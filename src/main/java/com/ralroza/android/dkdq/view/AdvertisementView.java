/*
 * Declares the callback a view implements to receive an advertisement response wrapped in
 * ApiResponse.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BaseView;
import com.ralroza.android.dkdq.bean.AdvertisementBean;

public interface AdvertisementView extends BaseView {

    void showAdvertisement(ApiResponse<AdvertisementBean> listApiResponse);
}
