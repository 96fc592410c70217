/*
 * Shows a paged list of HomeDataBean items that can be filtered by loan type, amount range and one
 * of four tabs, with pull-to-refresh and load-more on a RefreshLayout. The current filters
 * (loanTypeId, minAmount/maxAmount, tabIndex) and paging state (pageNo, loadedAll) live in fields
 * and go into every presenter.loadHomeData call. Each filter change resets paging to page 1 before
 * loading. showHomeList then replaces or appends rows and advances the page. One popup window
 * serves both the type list and the amount list, and popupKind records which array it is showing
 * so onItemClick reads the matching one.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.adapter.HomeDataAdapter;
import com.ralroza.android.dkdq.adapter.LimitOptionAdapter;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.myview.RefreshLayout;
import com.ralroza.android.dkdq.presenter.CategoryPresenter;
import com.ralroza.android.dkdq.util.EncryptUtil;
import com.ralroza.android.dkdq.util.NetworkUtils;
import com.ralroza.android.dkdq.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 资金页面
 */
public class MoneyFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, HomeDataView {
    private RefreshLayout refreshLayout; // 刷新
    private LinearLayout typeLayout, limitLayout; // 选择类型，额度下拉框
    private ListView listView; // 列表
    private TextView typeText, limitText; // 选择类型，额度下拉框文本
    private TextView tabOneText, tabTwoText, tabThreeText, tabFourText; // 标签文本
    private ImageView typeIcon, limitIcon; // 选择类型，额度图标
    private HomeDataAdapter homeAdapter; // 资金上下滑动列表
    private CategoryPresenter presenter;
    /**
     * Both start at 0, the id of the seed type entry and the first tab; onClick sets tabIndex to 0
     * through 3 for tabOneText through tabFourText.
     */
    private int loanTypeId, tabIndex; // 搜索分类id, 标签index
    private PopupWindow popupWindow; // 弹出层
    private LimitOptionAdapter popupAdapter; // 弹框适配器
    private JSONArray typeArray, limitArray; // 弹窗分类数据
    /**
     * 0 while the popup shows typeArray, 1 while it shows limitArray; onItemClick branches on it.
     */
    private int popupKind; // 弹窗类型
    /**
     * Always set as a pair; Integer.MAX_VALUE serves as the open upper bound for the unlimited and
     * ten-thousand-plus choices.
     */
    private int minAmount = 0, maxAmount = Integer.MAX_VALUE; // 额度最大和最小值

    /**
     * Entry order gives the popup positions 0 to 4 that onItemClick maps to amount ranges, and the
     * same labels are matched in applyFilter, so a reorder must be made in both places.
     */
    private String limitJson = "[\n" +
            "    {\n" +
            "        \"loan_type_name\": \"额度不限\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"loan_type_name\": \"2000以下\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"loan_type_name\": \"2000-5000\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"loan_type_name\": \"5000-10000\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"loan_type_name\": \"一万以上\"\n" +
            "    }\n" +
            "]";

    /**
     * This seed entry (id "0") is the "any type" choice that showLoanTypes merges the server
     * categories into.
     */
    private String typeJson = "[\n" +
            "    {\n" +
            "        \"id\": \"0\",\n" +
            "        \"loan_type_name\": \"类型不限\"\n" +
            "    }\n" +
            "]";
    /**
     * pageNo is the next page to request and advances only in showHomeList; pageSize is also the
     * threshold that marks the last page.
     */
    private int pageNo = 1, pageSize = 20;
    /**
     * Set true when a page returns fewer than pageSize rows and cleared on every reset to page 1.
     */
    private Boolean loadedAll = false; // 加载全部数据标记


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money, container, false);
        // Parsed before setupListeners runs, because that method builds popupAdapter from
        // limitArray.
        try {
            limitArray = new JSONArray(limitJson);
            typeArray = new JSONArray(typeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshLayout = (RefreshLayout) view.findViewById(R.id.LayRefresh);
        typeLayout = (LinearLayout) view.findViewById(R.id.LayType);
        limitLayout = (LinearLayout) view.findViewById(R.id.LayLimit);
        listView = (ListView) view.findViewById(R.id.LvList);
        typeText = (TextView) view.findViewById(R.id.TvType);
        limitText = (TextView) view.findViewById(R.id.TvLimit);
        tabOneText = (TextView) view.findViewById(R.id.TvOne);
        tabTwoText = (TextView) view.findViewById(R.id.TvTwo);
        tabThreeText = (TextView) view.findViewById(R.id.TvThree);
        tabFourText = (TextView) view.findViewById(R.id.TvFore);
        typeIcon = (ImageView) view.findViewById(R.id.IvType);
        limitIcon = (ImageView) view.findViewById(R.id.IvLimit);

        // Needs every view found above; it also creates the presenter and starts the first loads.
        setupListeners();
        return view;
    }

    private void setupListeners() {
        presenter = new CategoryPresenter(this);
        homeAdapter = new HomeDataAdapter(this.getContext(), new ArrayList<HomeDataBean>());
        // Starts with limitArray, but onClick swaps in typeArray or limitArray each time the popup
        // opens.
        popupAdapter = new LimitOptionAdapter(this.getContext(), limitArray);
        listView.setAdapter(homeAdapter);

        // 列表刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh keeps the current filters but restarts at page 1. Without network no
                // response will arrive to stop the spinner, so it is stopped here.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    loadedAll = false;
                    pageNo = 1;
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                } else {
                    ToastUtils.show(getContext(), R.string.networkerror);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // 列表滑到底部向上加载下一页
        refreshLayout.setOnLoadListener(new RefreshLayout.LoadListener() {
            @Override
            public void onLoad() {
                // After the last page, the indicator is just stopped so no request goes past the
                // end; otherwise this requests pageNo, the page after the last one shown.
                if (loadedAll) {
                    refreshLayout.setLoading(false);
                } else {
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                }
            }
        });

        // 加载分类
        presenter.loadHotTypes();
        // 进入页面后加载列表
        // The adapter above is new, so paging starts again from page 1.
        pageNo = 1;
        loadedAll = false;
        presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);

        typeLayout.setOnClickListener(this);
        limitLayout.setOnClickListener(this);
        tabOneText.setOnClickListener(this);
        tabTwoText.setOnClickListener(this);
        tabThreeText.setOnClickListener(this);
        tabFourText.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 上传点击信息
                presenter.reportClick(4, homeAdapter.getData().get(position).getId());
                // The position indexes homeAdapter's data directly, and the detail page gets the
                // item's ground url and platform name.
                Intent intent = new Intent(getContext(), WebDetilesActivity.class);
                intent.putExtra("url", homeAdapter.getData().get(position).getGround_url());
                intent.putExtra("title", homeAdapter.getData().get(position).getPlatform_name());
                getContext().startActivity(intent);
            }
        });
    }

    // 弹窗
    private void showTypePopup() {
        // A new PopupWindow is built on each open, full screen and focusable so it takes input;
        // outside touches are off, so it closes only through LayParent or an item choice.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popview_chose, null);
        popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Both the type and the amount lists are anchored below typeLayout.
        popupWindow.showAsDropDown(typeLayout, 0, 0);

        bindPopupList(view);
    }

    /**
     * 弹窗弹窗列表绑定
     *
     * @param view 弹窗布局
     */
    private void bindPopupList(View view) {
        // A tap on the root layout reaches onClick, which dismisses the popup; item taps reach
        // this fragment's onItemClick.
        ListView popList = (ListView) view.findViewById(R.id.LvPopList);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.LayParent);

        popList.setAdapter(popupAdapter);
        layout.setOnClickListener(this);
        popList.setOnItemClickListener(this);
    }

    @Override
    public void showLoading() {
        // 不显示弹窗
    }

    @Override
    public void hideLoading() {
        // Stops both indicators, whichever one started the request.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(getContext(), message);
    }

    @Override
    public void showHomeList(List<HomeDataBean> list) {
        // Page 1 means a fresh query, so rows are replaced and the list scrolls to the top.
        // Example with pageSize 20: the first page returns 20 rows and pageNo becomes 2. A second
        // page of 7 rows is appended, pageNo becomes 3 and loadedAll becomes true, so later onLoad
        // calls only stop the indicator.
        if (pageNo == 1) {
            homeAdapter.setData(list);
            listView.setSelection(0);
        } else {
            homeAdapter.addData(list);
        }
        pageNo++;
        if (list.size() < pageSize) {
            loadedAll = true;
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void showLoanTypes(JSONArray array) {
        try {
            // If mergeJson throws, typeArray keeps its previous contents, so the popup still shows
            // at least the seed entry.
            typeArray = EncryptUtil.mergeJson(typeArray, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The shared adapter's data is set right after the popup opens so it lists the array
            // matching popupKind.
            case R.id.LayType:
                popupKind = 0;
                showTypePopup();
                popupAdapter.setData(typeArray);
                break;
            case R.id.LayLimit:
                popupKind = 1;
                showTypePopup();
                popupAdapter.setData(limitArray);
                break;
            case R.id.TvOne:
                // Tapping the tab that is already selected does nothing; otherwise the tab is
                // highlighted and page 1 reloads with the spinner shown.
                if (tabIndex != 0) {
                    resetTabColors();
                    tabOneText.setTextColor(getResources().getColor(R.color.colorblue));
                    tabIndex = 0;

                    refreshLayout.setRefreshing(true);
                    pageNo = 1;
                    loadedAll = false;
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                }
                break;
            case R.id.TvTwo:
                if (tabIndex != 1) {
                    resetTabColors();
                    tabTwoText.setTextColor(getResources().getColor(R.color.colorblue));
                    tabIndex = 1;

                    refreshLayout.setRefreshing(true);
                    pageNo = 1;
                    loadedAll = false;
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                }
                break;
            case R.id.TvThree:
                if (tabIndex != 2) {
                    resetTabColors();
                    tabThreeText.setTextColor(getResources().getColor(R.color.colorblue));
                    tabIndex = 2;

                    refreshLayout.setRefreshing(true);
                    pageNo = 1;
                    loadedAll = false;
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                }
                break;
            case R.id.TvFore:
                if (tabIndex != 3) {
                    resetTabColors();
                    tabFourText.setTextColor(getResources().getColor(R.color.colorblue));
                    tabIndex = 3;

                    refreshLayout.setRefreshing(true);
                    pageNo = 1;
                    loadedAll = false;
                    presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
                }
                break;
            // LayParent is the popup's root layout, bound in bindPopupList.
            case R.id.LayParent:
                popupWindow.dismiss();
                break;
        }
    }

    // 恢复tab按钮颜色
    private void resetTabColors() {
        // All four tabs go back to color4a before the caller colours the selected one colorblue.
        tabOneText.setTextColor(getResources().getColor(R.color.color4a));
        tabTwoText.setTextColor(getResources().getColor(R.color.color4a));
        tabThreeText.setTextColor(getResources().getColor(R.color.color4a));
        tabFourText.setTextColor(getResources().getColor(R.color.color4a));
    }

    // 弹窗列表选择
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupKind == 0) {
            try {
                // The position indexes typeArray; getInt accepts the seed's string id "0" because
                // JSONObject.getInt converts numeric strings.
                loanTypeId = typeArray.getJSONObject(position).getInt("id");
                typeText.setText(typeArray.getJSONObject(position).getString("loan_type_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The position picks the range. For example, position 2 gives 2000 to 5000 and
            // position 4 gives 10000 to Integer.MAX_VALUE; any other position leaves the range as
            // it was.
            if (position == 0) {
                minAmount = 0;
                maxAmount = Integer.MAX_VALUE;
            } else if (position == 1) {
                minAmount = 0;
                maxAmount = 2000;
            } else if (position == 2) {
                minAmount = 2000;
                maxAmount = 5000;
            } else if (position == 3) {
                minAmount = 5000;
                maxAmount = 10000;
            } else if (position == 4) {
                minAmount = 10000;
                maxAmount = Integer.MAX_VALUE;
            }
            try {
                limitText.setText(limitArray.getJSONObject(position).getString("loan_type_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Either kind of choice reloads from page 1 with all current filters, then the popup
        // closes.
        refreshLayout.setRefreshing(true);
        pageNo = 1;
        loadedAll = false;
        presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
        popupWindow.dismiss();
    }

    // 选择分类或者额度后进行搜索
    public void applyFilter(int categoryId, String categoryName, String limit) {
        // A null categoryName leaves the type filter untouched, and categoryId is then ignored. A
        // limit that is null or matches none of the labels keeps the current range. Page 1 is
        // reloaded in every case.
        if (categoryName != null) {
            loanTypeId = categoryId;
            typeText.setText(categoryName);
        }

        if (limit != null && limit.equals("额度不限")) {
            minAmount = 0;
            maxAmount = Integer.MAX_VALUE;
            limitText.setText("额度不限");
        } else if (limit != null && limit.equals("2000以下")) {
            minAmount = 0;
            maxAmount = 2000;
            limitText.setText("2000以下");
        } else if (limit != null && limit.equals("2000-5000")) {
            minAmount = 2000;
            maxAmount = 5000;
            limitText.setText("2000-5000");
        } else if (limit != null && limit.equals("5000-10000")) {
            minAmount = 5000;
            maxAmount = 10000;
            limitText.setText("5000-10000");
        } else if (limit != null && limit.equals("一万以上")) {
            minAmount = 10000;
            maxAmount = Integer.MAX_VALUE;
            limitText.setText("一万以上");
        }

        refreshLayout.setRefreshing(true);
        pageNo = 1;
        loadedAll = false;
        presenter.loadHomeData(pageNo, pageSize, loanTypeId, minAmount, maxAmount, tabIndex);
    }
}
