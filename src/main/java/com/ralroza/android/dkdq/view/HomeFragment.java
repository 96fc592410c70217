/*
 * Builds the home screen: a list whose header holds a banner carousel, a grid of hot types, four
 * price buttons and a scrolling danmu view, with a footer below. HomePresenter loads banners, hot
 * types and pages of home data, and calls back showBanners, showGrids and showHomeData. Lists
 * cached through SpUtils under "hottype", "homedata" and "banner" seed the views as well. Paging
 * state in pageIndex and noMoreData is shared by pull-to-refresh, load-more, reload and
 * showHomeData. Grid, price-button and filter-dialog choices post a SummaryModel on EventBus, list
 * and banner taps open WebDetilesActivity, and sticky Counter events recolour the news icon.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.adapter.GridAdapter;
import com.ralroza.android.dkdq.adapter.HomeDataAdapter;
import com.ralroza.android.dkdq.base.AppConfig;
import com.ralroza.android.dkdq.base.BaseFragment;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.bean.BannerBean;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.event.Counter;
import com.ralroza.android.dkdq.event.SummaryModel;
import com.ralroza.android.dkdq.util.NetworkUtils;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.ralroza.android.dkdq.myview.AKGridView;
import com.ralroza.android.dkdq.myview.FlyBanner;
import com.ralroza.android.dkdq.myview.RefreshLayout;
import com.ralroza.android.dkdq.myview.SelectorDialog;
import com.ralroza.android.dkdq.myview.XCDanmuView;
import com.ralroza.android.dkdq.presenter.HomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener, BannerGridView {

    private FlyBanner banner;
    private AKGridView gridView;
    private ListView listView;
    private TextView priceOption1, priceOption2, priceOption3, priceOption4;
    private View titleBack;
    private HomePresenter presenter;
    /**
     * pageIndex is the next page to request, and showHomeData advances it after each page.
     * pageSize is both the request size and the threshold for a short last page.
     */
    private int pageIndex = 1, pageSize = 20;
    /**
     * Set when a page comes back short. It is cleared by pull-to-refresh and by a new view, which
     * also reset pageIndex to 1.
     */
    private Boolean noMoreData = false;
    private HomeDataAdapter homeAdapter;
    private GridAdapter gridAdapter;
    private LinearLayout errorLayout;
    private TextView reloadText;
    private View headView, footView;
    private RefreshLayout refreshLayout;
    private LinearLayout searchLayout;
    private XCDanmuView danmuView;
    private SelectorDialog filterDialog;
    private ImageView newsIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the subscription spans the
        // fragment's whole lifetime rather than each view.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Head and foot are inflated without a parent because the ListView attaches them itself as
        // header and footer.
        headView = inflater.inflate(R.layout.view_home_head, null);
        footView = inflater.inflate(R.layout.view_home_foot, null);
        banner = (FlyBanner) headView.findViewById(R.id.FbTop);
        gridView = (AKGridView) headView.findViewById(R.id.AkGv);
        priceOption1 = (TextView) headView.findViewById(R.id.Tv1);
        priceOption2 = (TextView) headView.findViewById(R.id.Tv2);
        priceOption3 = (TextView) headView.findViewById(R.id.Tv3);
        priceOption4 = (TextView) headView.findViewById(R.id.Tv4);
        danmuView = (XCDanmuView) headView.findViewById(R.id.danmu);
        danmuView.setParentView(headView);

        titleBack = view.findViewById(R.id.VTitleBack);
        // The title background starts fully transparent, and the scroll listener in initData
        // raises its alpha.
        titleBack.setAlpha(0f);
        errorLayout = (LinearLayout) view.findViewById(R.id.LayError);
        reloadText = (TextView) view.findViewById(R.id.TvReload);
        newsIcon = (ImageView) view.findViewById(R.id.IvNews);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.LayRefresh);
        listView = (ListView) view.findViewById(R.id.LvList);
        searchLayout = (LinearLayout) view.findViewById(R.id.LaySearch);
        // Header and footer are added before initData calls setAdapter. On older Android versions,
        // adding a header after setAdapter throws. The header also takes list position 0.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        initData();
        // The filter dialog is built once per view and is only shown from the LaySearch click.
        showFilterDialog();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initData() {
        // The presenter gets this fragment as its view for callbacks, and the danmu view shares
        // the same presenter.
        presenter = new HomePresenter(this);
        danmuView.setPresenter(presenter);
        // The adapters below are new, so paging starts again from page 1.
        pageIndex = 1;
        noMoreData = false;
        // Offline, no requests are made and the error layout is shown. Tapping TvReload retries.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            presenter.loadBanners();
            presenter.loadHotTypes();
            presenter.loadHomeData(pageIndex, pageSize, 1);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
        gridAdapter = new GridAdapter(getContext(), new ArrayList<GridBean>());
        // Cached hot types replace the empty list only when the cache holds items. Otherwise the
        // grid stays empty until showGrids runs.
        if (SpUtils.getList(getContext(), "hottype", GridBean.class).size() > 0) {
            gridAdapter.setData(SpUtils.getList(getContext(), "hottype", GridBean.class));
        }
        gridView.setAdapter(gridAdapter);
        homeAdapter = new HomeDataAdapter(getContext(), new ArrayList<HomeDataBean>());
        // Cached home data fills the list at once. Because pageIndex is 1, the first network page
        // later replaces it through setData.
        if (SpUtils.getList(getContext(), "homedata", HomeDataBean.class).size() > 0) {
            homeAdapter.setData(SpUtils.getList(getContext(), "homedata", HomeDataBean.class));
        }
        listView.setAdapter(homeAdapter);
        priceOption1.setOnClickListener(this);
        priceOption2.setOnClickListener(this);
        priceOption3.setOnClickListener(this);
        priceOption4.setOnClickListener(this);
        newsIcon.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadBanners();
                presenter.loadHotTypes();
                // Paging is reset before the request so the response takes the replace branch of
                // showHomeData rather than appending.
                pageIndex = 1;
                noMoreData = false;
                presenter.loadHomeData(pageIndex, pageSize, 1);
            }
        });
        refreshLayout.setOnScrollListener(new RefreshLayout.OnScrollListener() {
            @Override
            public void onCustomScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // fade in the title background as the header scrolls away
                int distance = Math.abs(headView.getTop());
                // A distance of 175 gives (175 - 100) / 150 = 0.5. Below 100 the alpha is 0, and
                // from 250 on it is 1.
                if (distance < 100) {
                    titleBack.setAlpha(0f);
                } else if (distance >= 100 && distance < 250) {
                    titleBack.setAlpha(((float) distance - 100f) / 150f);
                } else {
                    titleBack.setAlpha(1f);
                }
                // Item 0 is the header, so any first visible item of 1 or more means the header is
                // off screen. The title is then forced fully opaque whatever distance gave.
                if (firstVisibleItem >= 1) {
                    titleBack.setAlpha(1f);
                }
            }
        });
        refreshLayout.setOnLoadListener(new RefreshLayout.LoadListener() {
            @Override
            public void onLoad() {
                // With no more data, load-more only clears the loading indicator and sends no
                // request.
                if (noMoreData) {
                    refreshLayout.setLoading(false);
                } else {
                    // pageIndex was already advanced by showHomeData. For example, after the first
                    // page this asks for page 2.
                    presenter.loadHomeData(pageIndex, pageSize, 1);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // reportClick's first argument distinguishes click sources in this class: 1
                // banner, 2 grid item, 3 price option, 4 list item. The second argument is an item
                // id or the option number.
                presenter.reportClick(2, gridAdapter.getData().get(position).getId());
                SummaryModel model = new SummaryModel();
                model.setTypeId(gridAdapter.getData().get(position).getId());
                model.setTypeName(gridAdapter.getData().get(position).getLoan_type_name());
                // A grid choice fixes the type and uses a fixed amount string. The price options
                // below instead fix the amount and use type id 0.
                model.setAmount("额度不限");
                // The SummaryModel is posted on EventBus. Whatever subscribes to it handles the
                // navigation.
                EventBus.getDefault().post(model);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view, so data positions are shifted by one
                int index = position - 1;
                if (index < 0 || index >= homeAdapter.getData().size()) {
                    return;
                }
                // The adapter's current data is read at click time, so taps after a refresh or
                // append resolve to the new items.
                presenter.reportClick(4, homeAdapter.getData().get(index).getId());
                Intent intent = new Intent(getContext(), WebDetilesActivity.class);
                intent.putExtra("url", homeAdapter.getData().get(index).getGround_url());
                intent.putExtra("title", homeAdapter.getData().get(index).getPlatform_name());
                getContext().startActivity(intent);
            }
        });
        searchLayout.setOnClickListener(this);
        // errorLayout is registered as a listener, but onClick has no case for its id. Taps on it
        // outside the reload text do nothing.
        errorLayout.setOnClickListener(this);
        reloadText.setOnClickListener(this);

        // Cached banners are shown straight away. Network results later replace them through the
        // same showBanners.
        if (SpUtils.getList(getContext(), "banner", BannerBean.class).size() > 0) {
            showBanners(SpUtils.getList(getContext(), "banner", BannerBean.class));
        }
    }

    /**
     * Sticky delivery means the most recent Counter posted before registration still reaches this
     * method. The icon reflects AppConfig.count, not the event's contents: red when count is above
     * 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMain(Counter counter) {

        if (AppConfig.count > 0) {
            newsIcon.setImageResource(R.mipmap.home_btn_news_red);
        } else {
            newsIcon.setImageResource(R.mipmap.home_btn_news);
        }

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Both indicators are cleared, because either a pull-to-refresh or a load-more may have
        // started the request.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the fragment finishes destroying, then EventBus
        // registration is dropped.
        presenter.detach();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showBanners(final List<BannerBean> banners) {
        // The image order matches the banners order, so the click position indexes straight into
        // banners. An empty list leaves the current images and their click listener in place.
        ArrayList<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < banners.size(); i++) {
            imageUrls.add(banners.get(i).getImg());
        }
        if (imageUrls.size() == 0) {
            return;
        }
        banner.setImagesUrl(imageUrls);
        // The click listener captures this call's banners list, so positions refer to the most
        // recently shown set.
        banner.setOnItemClickListener(new FlyBanner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                presenter.reportClick(1, banners.get(position).getId());
                Intent intent = new Intent(getContext(), WebDetilesActivity.class);
                intent.putExtra("url", banners.get(position).getUrl());
                intent.putExtra("title", banners.get(position).getTitle());
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void showGrids(List list) {
        // Replaces the grid contents wholesale. No paging applies to hot types.
        gridAdapter.setData(list);
    }

    @Override
    public void showHomeData(List list) {
        // Page 1 replaces the list and is cached under "homedata" using the application context.
        // The danmu view is seeded and started only while it is empty, so refreshes don't restart
        // it.
        if (pageIndex == 1) {
            homeAdapter.setData(list);
            if (danmuView.isEmpty()) {
                danmuView.setData(list);
                danmuView.start();
            }
            SpUtils.put(MyApplication.getInstance(), "homedata", list);
        } else {
            // Later pages are appended and not cached, so the cache holds only the first page.
            homeAdapter.addData(list);
        }
        // Example with pageSize 20: a first page of 20 items sets pageIndex to 2 and leaves
        // noMoreData false. A later page of 7 sets noMoreData, so the next onLoad stops. A full
        // page followed by an empty one ends paging on the empty page.
        pageIndex++;
        if (list.size() < pageSize) {
            noMoreData = true;
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    private void showFilterDialog() {
        // The first item is a Text-style heading with an empty listener. The four amount items
        // post the same SummaryModel values as the price buttons, but without a reportClick.
        filterDialog = new SelectorDialog(getContext())
                .init()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem("请选择贷款金额", SelectorDialog.ItemStyle.Text, new SelectorDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                    }
                })
                .addItem("2000以下", SelectorDialog.ItemStyle.Black, new SelectorDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        SummaryModel model = new SummaryModel();
                        model.setAmount("2000以下");
                        model.setTypeId(0);
                        model.setTypeName("类型不限");
                        EventBus.getDefault().post(model);
                    }
                })
                .addItem("2000-5000", SelectorDialog.ItemStyle.Black, new SelectorDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        SummaryModel model = new SummaryModel();
                        model.setAmount("2000-5000");
                        model.setTypeId(0);
                        model.setTypeName("类型不限");
                        EventBus.getDefault().post(model);
                    }
                })
                .addItem("5000-10000", SelectorDialog.ItemStyle.Black, new SelectorDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        SummaryModel model = new SummaryModel();
                        model.setAmount("5000-10000");
                        model.setTypeId(0);
                        model.setTypeName("类型不限");
                        EventBus.getDefault().post(model);
                    }
                })
                .addItem("一万以上", SelectorDialog.ItemStyle.Black, new SelectorDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        SummaryModel model = new SummaryModel();
                        model.setAmount("一万以上");
                        model.setTypeId(0);
                        model.setTypeName("类型不限");
                        EventBus.getDefault().post(model);
                    }
                })
                .create();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.LaySearch:
                filterDialog.show();
                break;
            case R.id.IvNews:
                // The unread count is cleared and the icon reset before QuestionsActivity opens
                // with the stored "msg_url".
                AppConfig.count = 0;
                newsIcon.setImageResource(R.mipmap.home_btn_news);
                startActivity(new Intent(getContext(), QuestionsActivity.class).putExtra("url", SpUtils.getString(getContext(), "msg_url")));
                break;
            case R.id.Tv1:
                // The second argument matches the option number, 1 to 4, in each of these price
                // cases.
                presenter.reportClick(3, 1);
                SummaryModel model1 = new SummaryModel();
                model1.setAmount("2000以下");
                model1.setTypeId(0);
                model1.setTypeName("类型不限");
                EventBus.getDefault().post(model1);
                break;
            case R.id.Tv2:
                presenter.reportClick(3, 2);
                SummaryModel model2 = new SummaryModel();
                model2.setAmount("2000-5000");
                model2.setTypeId(0);
                model2.setTypeName("类型不限");
                EventBus.getDefault().post(model2);
                break;
            case R.id.Tv3:
                presenter.reportClick(3, 3);
                SummaryModel model3 = new SummaryModel();
                model3.setAmount("5000-10000");
                model3.setTypeId(0);
                model3.setTypeName("类型不限");
                EventBus.getDefault().post(model3);
                break;
            case R.id.Tv4:
                presenter.reportClick(3, 4);
                SummaryModel model4 = new SummaryModel();
                model4.setAmount("一万以上");
                model4.setTypeId(0);
                model4.setTypeName("类型不限");
                EventBus.getDefault().post(model4);
                break;
            case R.id.TvReload:
                // Reload runs only when the network is available. Otherwise the error layout stays
                // visible. After an offline start pageIndex is still 1, so the home data loads its
                // first page.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    presenter.loadBanners();
                    presenter.loadHotTypes();
                    presenter.loadHomeData(pageIndex, pageSize, 1);
                    errorLayout.setVisibility(View.GONE);
                }
                break;
        }
    }
}
