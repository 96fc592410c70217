/*
 * Requests the loan list with p, page_size and the filter values loan_type, money_down, money_up
 * and order_type, and also the loan page's grid entries. Each method passes its RetrofitClient
 * call and the subscriber to RequestHelper.request.
 */
package com.ralroza.android.dkdq.api2;

import com.ralroza.android.dkdq.api.ParamsBuilder;
import com.ralroza.android.dkdq.api.RetrofitClient;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import rx.Subscriber;
import com.ralroza.android.dkdq.util.RequestHelper;

import java.util.List;

/**
 * 贷款列表
 */
public class LoanApi {

    /**
     * 贷款列表
     */
    public void getLoanList(int p, int pageSize, int loanType, int moneyDown, int moneyUp, int orderType, Subscriber<ApiResponse<List<HomeDataBean>>> callback) {
        ParamsBuilder builder = ParamsBuilder.create();
        builder.addParam("p", p);
        builder.addParam("page_size", pageSize);
        builder.addParam("loan_type", loanType);
        builder.addParam("money_down", moneyDown);
        builder.addParam("money_up", moneyUp);
        // All six ints go out exactly as passed; no ordering between money_down and money_up is
        // enforced here.
        builder.addParam("order_type", orderType);
        RequestHelper.request(RetrofitClient.getInstance().getLoanList(builder.getParams()), callback);
    }

    /**
     * 获取网格列表
     */
    public void getGridList(Subscriber<ApiResponse<List<GridBean>>> callback) {
        // Unlike HomeApi.getGridList, no is_hot value is added, and the call goes to
        // getLoanGridList.
        ParamsBuilder builder = ParamsBuilder.create();
        RequestHelper.request(RetrofitClient.getInstance().getLoanGridList(builder.getParams()), callback);
    }
}
