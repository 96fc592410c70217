/*
 * Shows a list of MouthBean items from MonthPresenter that pull-to-refresh reloads in full, with
 * no paging. setupList must run before loadData because it creates the presenter that loadData
 * calls. Tapping an item makes two presenter calls and then opens WebDetilesActivity with the
 * item's strategy url, platform name and skip url.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.adapter.MouthDataAdapter;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.bean.MouthBean;
import com.ralroza.android.dkdq.myview.RefreshLayout;
import com.ralroza.android.dkdq.myview.Title;
import com.ralroza.android.dkdq.presenter.MonthPresenter;
import com.ralroza.android.dkdq.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页面
 */
public class MouthFragment extends BaseFragment implements MouthView {
    private Title titleBar;
    private RefreshLayout refreshLayout; // 刷新布局
    private ListView listView; // 列表View
    private MouthDataAdapter adapter; // 列表适配器
    private MonthPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mouth, container, false);

        titleBar = (Title) view.findViewById(R.id.Title);
        // Back is hidden on this title bar, and its text is set in code.
        titleBar.hideBack();
        titleBar.setTitle("发现");
        refreshLayout = (RefreshLayout) view.findViewById(R.id.LayRefresh);
        listView = (ListView) view.findViewById(R.id.LvList);

        // The order matters: the presenter used by loadData is created inside setupList.
        setupList();
        loadData();


        return view;
    }

    // 请求数据
    private void loadData() {
        // Each call fetches the whole list again; showMouthList replaces the adapter data rather
        // than appending.
        presenter.loadMonths();
    }

    // 绑定列表
    private void setupList() {
        adapter = new MouthDataAdapter(this.getContext(), new ArrayList<MouthBean>());
        listView.setAdapter(adapter);
        presenter = new MonthPresenter(this);

        // A refresh reloads everything; the spinner is stopped in hideLoading.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 上传点击信息
                presenter.loadMonthDetail(adapter.getData().get(position).getId());
                presenter.reportClick(8, adapter.getData().get(position).getId());

                Intent intent = new Intent(getContext(), WebDetilesActivity.class);
                intent.putExtra("url", adapter.getData().get(position).getStrategy_url());
                intent.putExtra("title", adapter.getData().get(position).getPlatform_name());
                intent.putExtra("skipUrl", adapter.getData().get(position).getSkip_url());
                // Besides url and title, the detail screen also gets skipUrl and a type extra of
                // "mouth".
                intent.putExtra("type", "mouth");
                startActivity(intent);
            }
        });
    }


    @Override
    public void showLoading() {
        // 不显示弹窗
    }

    @Override
    public void hideLoading() {
        // Only the refresh indicator is stopped, since this screen has no load-more.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(getContext(), message);
    }

    /**
     * The new list replaces all rows, and the refresh indicator is left for hideLoading to stop.
     */
    @Override
    public void showMouthList(List<MouthBean> list) {
        // 刷新数据
        adapter.setData(list);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the fragment finishes being destroyed.
        presenter.detach();
        super.onDestroy();
    }
}
