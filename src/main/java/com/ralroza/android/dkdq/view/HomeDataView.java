/*
 * View contract receiving loan types as a raw org.json JSONArray and home list items as already
 * parsed HomeDataBean objects.
 */
package com.ralroza.android.dkdq.view;

import com.ralroza.android.dkdq.base.BaseView;
import com.ralroza.android.dkdq.bean.HomeDataBean;

import java.util.List;

import org.json.JSONArray;

public interface HomeDataView extends BaseView {

    void showLoanTypes(JSONArray loanTypes);

    void showHomeList(List<HomeDataBean> homeDataList);
}
