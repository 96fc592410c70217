/*
 * Callback contract for a screen that gets three separate lists (banners, grid entries and home
 * data items), each through its own method.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;
import com.ralroza.android.dkdq.bean.BannerBean;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;

import java.util.List;

public interface BannerGridView extends BaseView {

    void showBanners(List<BannerBean> bannerList);

    void showGrids(List<GridBean> gridBeanList);
    void showHomeData(List<HomeDataBean> showHomeDataList);
}
