/*
 * Hosts the five-tab main screen. All five fragments are added once into one container, and
 * switching tabs only hides and shows them while keeping currentTab and the tab icons in step.
 * Tabs change from tab clicks, from a JSON "extras" string in the launching or new intent, and
 * from a SummaryModel event on the EventBus. At startup a RecommendPresenter loads recommendations
 * and an advertisement, which comes back through showAdvertisement as a popup that the back key
 * closes first.
 */
package com.ralroza.android.dkdq.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroza.android.dkdq.R;
import com.ralroza.android.dkdq.base.AppConfig;
import com.ralroza.android.dkdq.base.ApiResponse;
import com.ralroza.android.dkdq.base.BaseFragmentActivity;
import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.bean.AdvertisementBean;
import com.ralroza.android.dkdq.event.Counter;
import com.ralroza.android.dkdq.event.SummaryModel;
import com.ralroza.android.dkdq.presenter.RecommendPresenter;
import com.ralroza.android.dkdq.util.ImageLoader;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.util.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 首页
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, AdvertisementView {
    /**
     * Container that every tab fragment is added to; the fragments stay attached and are only
     * hidden or shown.
     */
    private FrameLayout homeContainer;
    private LinearLayout homeTab;
    private LinearLayout moneyTab;
    private LinearLayout customTab;
    private LinearLayout mouthTab;
    private LinearLayout meTab;
    private ImageView homeIcon;
    private ImageView moneyIcon;
    private ImageView customIcon;
    private ImageView mouthIcon;
    private ImageView meIcon;

    private HomeFragment homeFragment;
    private MoneyFragment moneyFragment;
    private CustomFragment customFragment;
    private MouthFragment mouthFragment;
    private MeFragment meFragment;
    /**
     * True while the advertisement popup is visible; onKeyDown checks it so that back closes the
     * popup before any exit logic runs.
     */
    private Boolean adShowing = false;

    // 双击退出
    private long lastBackPressTime;
    /**
     * Index of the visible tab: 0 home, 1 custom, 2 money, 3 mouth, 4 me. Every switch checks it
     * first, so reselecting the current tab does nothing, and it must change together with the
     * icons.
     */
    private int currentTab = 0;

    private RecommendPresenter presenter;
    private RelativeLayout popLayout;
    private ImageView closeIcon;
    private RoundedImageView adImage;
    private TextView lookText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Pairs with the unregister at the end of onDestroy.
        EventBus.getDefault().register(this);

        initViews();

        // onNewIntent runs the same handling, so a fresh launch and a re-delivery to the running
        // instance behave alike.
        String extras = getIntent().getStringExtra("extras");
        handleIntentExtras(extras);
    }

    /**
     * Parses extras as JSON and acts on its integer "type". Empty or null input does nothing, and
     * unknown types fall out of the switch. A missing key or bad JSON throws JSONException, which
     * is only printed. For example, {"type":8} while currentTab is 0 hides the other four
     * fragments, shows moneyFragment, marks its icon and sets currentTab to 2; the same input with
     * currentTab already 2 changes nothing.
     */
    private void handleIntentExtras(String extras) {
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject extraJson = new JSONObject(extras);
                switch (extraJson.getInt("type")) {
                    case 2:
                        Intent intent = new Intent(MainActivity.this, QuestionsActivity.class);
                        // Opens QuestionsActivity on the url carried in the extras.
                        intent.putExtra("url", extraJson.getString("url"));
                        MainActivity.this.startActivity(intent);
                        break;
                    case 3:
                        // Hands the url to whatever app handles ACTION_VIEW for it.
                        MainActivity.this
                                .startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(extraJson.getString("url"))));
                        break;
                    case 4:
                        Intent mintent = new Intent(MainActivity.this, WebDetilesActivity.class);
                        // Both url and title come from the nested "org" object, whose ground_url
                        // and platform_name keys must be present.
                        mintent.putExtra("url", extraJson.getJSONObject("org").getString("ground_url"));
                        mintent.putExtra("title", extraJson.getJSONObject("org").getString("platform_name"));
                        MainActivity.this.startActivity(mintent);
                        break;
                    case 6:
                        // Clears the shared counter and posts Counter(0) so subscribers update,
                        // then opens the url saved under "msg_url" rather than one from the
                        // extras.
                        AppConfig.count = 0;
                        EventBus.getDefault().post(new Counter(0));

                        MainActivity.this
                                .startActivity(new Intent(
                                        MainActivity.this, QuestionsActivity.class).putExtra("url", SpUtils.getString(MainActivity.this, "msg_url")));
                        break;
                    case 7:
                        // Same switch as a click on the mouth tab.
                        if (currentTab != 3) {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(homeFragment)
                                    .hide(moneyFragment)
                                    .hide(customFragment)
                                    .hide(meFragment)
                                    .show(mouthFragment)
                                    .commit();
                            resetTabIcons();
                            mouthIcon.setImageResource(R.mipmap.tab_mouth_s);
                            currentTab = 3;
                        }
                        break;
                    case 8:
                        // Same switch as a click on the money tab.
                        if (currentTab != 2) {
                            getSupportFragmentManager().beginTransaction()
                                    .hide(homeFragment)
                                    .hide(customFragment)
                                    .hide(mouthFragment)
                                    .hide(meFragment)
                                    .show(moneyFragment)
                                    .commit();
                            resetTabIcons();
                            moneyIcon.setImageResource(R.mipmap.icon_money_s);
                            currentTab = 2;
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reads extras from the new intent argument, because getIntent() is not updated here and
        // would still return the first intent.
        String extras = intent.getStringExtra("extras");
        handleIntentExtras(extras);
    }

    /**
     * Writes nothing to outState and skips super, so no fragment state is saved; onCreate builds a
     * fresh set of fragments each time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * Sticky subscription, so a SummaryModel posted earlier is still delivered. It always switches
     * to the money tab, even when that tab is already shown, and then passes the model's type id,
     * type name and amount to moneyFragment.applyFilter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMain(SummaryModel model) {
        getSupportFragmentManager().beginTransaction()
                .hide(homeFragment)
                .hide(customFragment)
                .hide(mouthFragment)
                .hide(meFragment)
                .show(moneyFragment)
                .commit();
        resetTabIcons();
        moneyIcon.setImageResource(R.mipmap.icon_money_s);
        currentTab = 2;

        moneyFragment.applyFilter(model.getTypeId(), model.getTypeName(), model.getAmount());
    }

    /**
     * Binds views, creates the fragments and the presenter, wires the tab clicks and starts both
     * presenter loads. onCreate calls it once, after EventBus registration.
     */
    private void initViews() {
        homeContainer = (FrameLayout) findViewById(R.id.FlayHome);
        homeTab = (LinearLayout) findViewById(R.id.LayHome);
        moneyTab = (LinearLayout) findViewById(R.id.LayMoney);
        customTab = (LinearLayout) findViewById(R.id.LayCustom);
        mouthTab = (LinearLayout) findViewById(R.id.LayMouth);
        meTab = (LinearLayout) findViewById(R.id.LayMe);

        homeIcon = (ImageView) findViewById(R.id.IvHome);
        moneyIcon = (ImageView) findViewById(R.id.IvMoney);
        customIcon = (ImageView) findViewById(R.id.IvCustom);
        mouthIcon = (ImageView) findViewById(R.id.IvMouth);
        meIcon = (ImageView) findViewById(R.id.IvMe);

        popLayout = (RelativeLayout) findViewById(R.id.RLayPop);
        closeIcon = (ImageView) findViewById(R.id.IvClose);
        adImage = (RoundedImageView) findViewById(R.id.IvImage);
        lookText = (TextView) findViewById(R.id.TvLook);

        homeFragment = new HomeFragment();
        customFragment = new CustomFragment();
        moneyFragment = new MoneyFragment();
        mouthFragment = new MouthFragment();
        meFragment = new MeFragment();

        // The first transaction adds all five fragments to the same container, and the second
        // hides all but homeFragment. The commits are queued and run in this order, so home is the
        // only visible fragment at start.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.FlayHome, homeFragment)
                .add(R.id.FlayHome, moneyFragment)
                .add(R.id.FlayHome, customFragment)
                .add(R.id.FlayHome, mouthFragment)
                .add(R.id.FlayHome, meFragment)
                .commit();
        getSupportFragmentManager().beginTransaction()
                .hide(moneyFragment)
                .hide(customFragment)
                .hide(mouthFragment)
                .hide(meFragment)
                .show(homeFragment)
                .commit();

        // Created before the loads below; the presenter reports back to this activity as its
        // AdvertisementView.
        presenter = new RecommendPresenter(this);

        homeTab.setOnClickListener(this);
        moneyTab.setOnClickListener(this);
        customTab.setOnClickListener(this);
        mouthTab.setOnClickListener(this);
        meTab.setOnClickListener(this);

        presenter.loadRecommend();
        presenter.loadAdvertisement();
    }

    @Override
    public void onClick(View view) {
        // Each case hides the other four fragments, shows the chosen one, resets all icons and
        // then sets the selected icon. All of this is skipped when that tab is already current.
        switch (view.getId()) {
            case R.id.LayHome:
                if (currentTab != 0) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(moneyFragment)
                            .hide(customFragment)
                            .hide(mouthFragment)
                            .hide(meFragment)
                            .show(homeFragment)
                            .commit();
                    resetTabIcons();
                    homeIcon.setImageResource(R.mipmap.tab_home_s);
                    currentTab = 0;
                }
                break;
            case R.id.LayCustom:
                if (currentTab != 1) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(homeFragment)
                            .hide(moneyFragment)
                            .hide(mouthFragment)
                            .hide(meFragment)
                            .show(customFragment)
                            .commit();
                    resetTabIcons();
                    customIcon.setImageResource(R.mipmap.tabcustom_s);
                    currentTab = 1;
                }
                break;
            case R.id.LayMoney:
                if (currentTab != 2) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(homeFragment)
                            .hide(customFragment)
                            .hide(mouthFragment)
                            .hide(meFragment)
                            .show(moneyFragment)
                            .commit();
                    resetTabIcons();
                    moneyIcon.setImageResource(R.mipmap.icon_money_s);
                    currentTab = 2;
                }
                break;
            case R.id.LayMouth:
                if (currentTab != 3) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(homeFragment)
                            .hide(moneyFragment)
                            .hide(customFragment)
                            .hide(meFragment)
                            .show(mouthFragment)
                            .commit();
                    resetTabIcons();
                    mouthIcon.setImageResource(R.mipmap.tab_mouth_s);
                    currentTab = 3;
                }
                break;
            case R.id.LayMe:
                if (currentTab != 4) {
                    getSupportFragmentManager().beginTransaction()
                            .hide(homeFragment)
                            .hide(moneyFragment)
                            .hide(customFragment)
                            .hide(mouthFragment)
                            .show(meFragment)
                            .commit();
                    resetTabIcons();
                    meIcon.setImageResource(R.mipmap.tab_me_s);
                    currentTab = 4;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks MyApplication to finish the splash and advertisement screens by name once this
        // screen is showing.
        MyApplication.finishActivity("SplashActivity");
        MyApplication.finishActivity("AdvertisementActivity");
    }

    /**
     * Returns true when the back key is consumed here. With the popup showing, back only hides it.
     * Otherwise, presses more than 2000 ms apart show a toast and store the time. For example, a
     * press at 10,000 ms followed by one at 11,500 ms (gap 1,500) opens the launcher home screen
     * and falls back to the default key handling. lastBackPressTime starts at 0, so the first
     * press always gets the toast.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyUp = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (adShowing) {
                    popLayout.setVisibility(View.GONE);
                    adShowing = false;
                    break;
                }
                long currentBackPressTime = System.currentTimeMillis();
                if (currentBackPressTime - lastBackPressTime > 2000L) {
                    ToastUtils.show(this, "您确定要放弃贷款吗？");
                    lastBackPressTime = currentBackPressTime;
                } else {
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    home.addCategory(Intent.CATEGORY_HOME);
                    MainActivity.this.startActivity(home);
                    onKeyUp = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                onKeyUp = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyUp;
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter before super and unregisters from EventBus after it, undoing the
        // setup done in onCreate and initViews.
        presenter.detach();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Puts every tab back to its unselected icon. Callers then set the one selected icon, so this
     * must run first.
     */
    private void resetTabIcons() {
        homeIcon.setImageResource(R.mipmap.tab_home);
        moneyIcon.setImageResource(R.mipmap.icon_money);
        customIcon.setImageResource(R.mipmap.tabcustom);
        mouthIcon.setImageResource(R.mipmap.tab_mouth);
        meIcon.setImageResource(R.mipmap.tab_me);
    }

    /**
     * These AdvertisementView loading and toast callbacks do nothing on this screen.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    /**
     * Shows the popup with the ad image and sets adShowing, reading img, id, url and title from
     * response.data. Tapping the popup reports a click with the ad id, opens the ad url and title
     * in WebDetilesActivity and hides the popup. The close icon only hides it.
     */
    @Override
    public void showAdvertisement(final ApiResponse<AdvertisementBean> response) {
        popLayout.setVisibility(View.VISIBLE);
        adShowing = true;
        ImageLoader.load(MainActivity.this, adImage, response.data.getImg());
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.reportClick(7, response.data.getId());

                Intent intent = new Intent(MainActivity.this, WebDetilesActivity.class);
                intent.putExtra("url", response.data.getUrl());
                intent.putExtra("title", response.data.getTitle());
                MainActivity.this.startActivity(intent);

                popLayout.setVisibility(View.GONE);
                adShowing = false;
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popLayout.setVisibility(View.GONE);
                adShowing = false;
            }
        });
    }
}
