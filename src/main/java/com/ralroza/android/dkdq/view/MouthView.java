/*
 * View contract with one callback that delivers a list of MouthBean items.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;
import com.ralroza.android.dkdq.bean.MouthBean;

import java.util.List;

public interface MouthView extends BaseView {

    void showMouthList(List<MouthBean> mouthBeanList);

}
