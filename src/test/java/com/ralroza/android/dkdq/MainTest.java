/*
 * Drives MainActivity under Robolectric against a stub backend, as a user would, and checks which
 * fragment is visible, which intents start, and which requests and click reports reach the
 * backend. Each test begins with open, which starts Main through AppRunner, records Main and its
 * fragments in opened, and waits for the popup ad. The @After hook then unregisters those objects
 * from EventBus. The helpers at the bottom turn taps and gestures into view calls, each followed
 * by draining the main looper. They read the screens back through adapters, text views and the
 * backend's request log. They use the static backend and main fields, so open must run before any
 * of them.
 */
package com.ralroza.android.dkdq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.ralroza.android.dkdq.adapter.HomeDataAdapter;
import com.ralroza.android.dkdq.adapter.MouthDataAdapter;
import com.ralroza.android.dkdq.bean.GridBean;
import com.ralroza.android.dkdq.bean.HomeDataBean;
import com.ralroza.android.dkdq.event.LoginEvent;
import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.*;
import com.ralroza.stub.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Main's tabs and screens, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Set by open; click counters and the request log are read from it.
     */
    static BackendServer backend;
    static MainActivity main;
    /**
     * Main and all its fragments, whether or not each subscribed to EventBus; static, so it spans
     * the tests of this class until close empties it.
     */
    static final List<Object> opened = new ArrayList<>();

    /** EventBus outlives a test under Robolectric: a finished test's Mains hear no more events. */
    @After
    public void closeMains() {
        close();
    }

    static void close() {
        // Only the objects still subscribed are passed to unregister.
        opened.stream().filter(EventBus.getDefault()::isRegistered).forEach(EventBus.getDefault()::unregister);
        // Emptied so the next test's open starts from a fresh list.
        opened.clear();
    }

    @Test
    public void tabsSwitchTheVisibleScreenAndBackTwiceLeaves() throws Exception {
        open(true);
        // Each row is the tab layout to tap, that tab's icon view, and the selected icon it should
        // show once tapped; screens[i] is the fragment tab i should show. The order ends on Home,
        // Main's first tab.
        int[][] tabs = {{R.id.LayCustom, R.id.IvCustom, R.mipmap.tabcustom_s}, {R.id.LayMoney, R.id.IvMoney, R.mipmap.icon_money_s},
                {R.id.LayMouth, R.id.IvMouth, R.mipmap.tab_mouth_s}, {R.id.LayMe, R.id.IvMe, R.mipmap.tab_me_s},
                {R.id.LayHome, R.id.IvHome, R.mipmap.tab_home_s}};
        Class<?>[] screens = {CustomFragment.class, MoneyFragment.class, MouthFragment.class, MeFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i][0]));
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Exactly the tapped tab's fragment is visible; every other fragment must be
                // hidden.
                assertEquals(f.getClass() == screens[i], f.isVisible());
            }
            for (int[] tab : tabs) {
                // Only the tapped tab's icon was loaded from its selected resource, compared by
                // resource id through icon.
                assertEquals(tab == tabs[i], icon(main.findViewById(tab[1])) == tab[2]);
            }
        }
        // The first back press only shows the toast and starts nothing; the second starts a
        // HOME-category intent, which leaves the app.
        back(main);
        assertEquals("您确定要放弃贷款吗？", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        back(main);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void popupAdIsShownAndItsTapReportsAndOpensTheLoanPage() throws Exception {
        open(false);
        View pop = main.findViewById(R.id.RLayPop);
        // Click count taken before the tap, so the later wait checks for exactly one new report.
        int clicks = backend.clicks(7, 2);
        tap(pop);
        assertEquals(View.GONE, pop.getVisibility());
        assertLoanPage(AppRunner.nextStarted(), "page/popup", "今日推荐");
        // The report is sent off the main thread, so the count is polled rather than read once.
        assertTrue(AppRunner.waitFor(() -> backend.clicks(7, 2) == clicks + 1));
        // the recommend list, the 21 hot platforms, is kept for Me and the loan page
        assertEquals(21, SpUtils.getJsonArray(main, "recommendList").length());
    }

    @Test
    public void homeShowsBannersTypesAndPagesTheHotListWithItsDanmu() throws Exception {
        open(true);
        View home = frag(HomeFragment.class).getView();
        ListView list = home.findViewById(R.id.LvList);
        AdapterView<?> grid = home.findViewById(R.id.AkGv);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.FbTop)).getChildAt(0);
        // The first page holds 20 rows; the grid has 4 types and the banner adapter is set once
        // the banner data arrives.
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20 && grid.getCount() == 4 && banner.getAdapter() != null));
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals("身份证贷", ((GridBean) grid.getItemAtPosition(0)).getLoan_type_name());
        assertEquals("闪电借", rows(list).get(0).getPlatform_name());
        ViewGroup danmu = home.findViewById(R.id.danmu);
        // One danmu line per row of the first page.
        assertEquals(20, danmu.getChildCount());
        assertEquals("闪电借  182300人成功借款", ((TextView) danmu.getChildAt(0)).getText().toString());

        loadMore(home); // page 2 holds the 21st hot platform: appended, and short, so paging ends
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 21));
        assertEquals("惠民贷", rows(list).get(20).getPlatform_name());
        // Page 2 was short, so one more pull up must send no request: the count before and after
        // settle must match.
        int asked = count("home/list");
        loadMore(home);
        settle();
        assertEquals(asked, count("home/list"));
        refresh(home);
        // A refresh asks again for page 1 and replaces the 21 rows with 20.
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20 && last("home/list").contains("p=1,")));
    }

    @Test
    public void homeTypesPricesAndSearchRowsOpenMoneyFiltered() throws Exception {
        open(true);
        View home = frag(HomeFragment.class).getView();
        AdapterView<?> grid = home.findViewById(R.id.AkGv);
        assertTrue(AppRunner.waitFor(() -> grid.getCount() == 4));
        // Separate counters for the type grid report (2, 2) and the price report (3, 2), read
        // before any tap.
        int typeClicks = backend.clicks(2, 2), priceClicks = backend.clicks(3, 2);
        tapRow(grid, 1);
        assertMoney("信用卡贷", "额度不限", b -> "信用卡贷".equals(b.getLoan_type()), 5);
        // Home is tapped again before each route so its views are on screen before the next tap.
        tap(main.findViewById(R.id.LayHome));
        tap(home.findViewById(R.id.Tv2));
        assertMoney("类型不限", "2000-5000", b -> b.getMoney_down() <= 5000 && b.getMoney_up() >= 2000, 20);
        tap(main.findViewById(R.id.LayHome));
        tap(home.findViewById(R.id.LaySearch));
        // The search dialog's content view holds one text row per amount range; child 3 is the
        // 5000-10000 row.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("5000-10000", ((TextView) rows.getChildAt(3)).getText().toString());
        tap(rows.getChildAt(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertMoney("类型不限", "5000-10000", b -> b.getMoney_down() <= 10000 && b.getMoney_up() >= 5000, 18);
        // Across the three routes, each of the two counters must have risen by exactly one.
        assertTrue(AppRunner.waitFor(() -> backend.clicks(2, 2) == typeClicks + 1 && backend.clicks(3, 2) == priceClicks + 1));
    }

    @Test
    public void homeBannerAndRowReportAndOpenTheLoanPage() throws Exception {
        open(true);
        View home = frag(HomeFragment.class).getView();
        ListView list = home.findViewById(R.id.LvList);
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.FbTop)).getChildAt(0);
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20 && banner.getAdapter() != null));
        int bannerClicks = backend.clicks(1, 2), rowClicks = backend.clicks(4, 1);
        // Jumps without smooth scrolling; the idle that follows lets the pager lay out its pages.
        banner.setCurrentItem(1, false); // swiped to the second banner
        idle();
        // Picks the child whose left edge equals the pager's scroll offset, which is the page on
        // screen, because child order need not follow page order.
        Runnable tapShown = () -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                    tap(banner.getChildAt(i));
                }
            }
        };
        tapShown.run();
        assertLoanPage(AppRunner.nextStarted(), "page/banner2", "大额贷款专区");
        // An empty banner list is handed over as a refresh would; the tap that follows must still
        // open the second banner's page.
        frag(HomeFragment.class).showBanners(new ArrayList<>()); // a refresh finds no banners: the shown ones still open
        tapShown.run();
        assertLoanPage(AppRunner.nextStarted(), "page/banner2", "大额贷款专区");
        tapRow(list, 1); // the header is position 0
        assertLoanPage(AppRunner.nextStarted(), "page/ground1", "闪电借");
        // Two banner taps give two reports; the one row tap gives one.
        assertTrue(AppRunner.waitFor(() -> backend.clicks(1, 2) == bannerClicks + 2 && backend.clicks(4, 1) == rowClicks + 1));
    }

    @Test
    public void moneyTypeAmountAndSortReloadTheListAndARowOpensTheLoanPage() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayMoney));
        View money = frag(MoneyFragment.class).getView();
        ListView list = money.findViewById(R.id.LvList);
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20));
        tap(money.findViewById(R.id.LayType));
        // The type popup's list, read through the latest popup window Robolectric recorded.
        ListView options = popup().findViewById(R.id.LvPopList);
        assertEquals(Arrays.asList("类型不限", "身份证贷", "信用卡贷", "大额贷款", "小额速贷", "新品上线"), AppRunner.texts(options));
        tapRow(options, 1);
        assertFalse(shadowOf(AppRunner.app()).getLatestPopupWindow().isShowing());
        tap(money.findViewById(R.id.LayLimit));
        options = popup().findViewById(R.id.LvPopList);
        assertEquals(Arrays.asList("额度不限", "2000以下", "2000-5000", "5000-10000", "一万以上"), AppRunner.texts(options));
        tapRow(options, 4);
        assertEquals("身份证贷", shown(money, R.id.TvType));
        assertEquals("一万以上", shown(money, R.id.TvLimit));
        // Type 1 with amounts above 10000 leaves exactly two platforms, in the order the backend
        // returns.
        assertTrue(AppRunner.waitFor(() -> names(list).equals(Arrays.asList("融360借", "钱多多"))));
        // The sort label before the tap; tapping it reverses the two rows.
        assertEquals("额度高", shown(money, R.id.TvFore));
        tap(money.findViewById(R.id.TvFore));
        assertTrue(AppRunner.waitFor(() -> names(list).equals(Arrays.asList("钱多多", "融360借"))));
        String asked = last("loan/list");
        // Each field is matched with its trailing comma, so loan_type=1 cannot also match a value
        // such as loan_type=10.
        assertTrue(asked, asked.contains("loan_type=1,") && asked.contains("money_down=10000,") && asked.contains("order_type=3,"));
        // After the sort, row 0 is the platform with id 23, so its report is counted under (4,
        // 23).
        int clicks = backend.clicks(4, 23);
        tapRow(list, 0);
        assertLoanPage(AppRunner.nextStarted(), "page/ground23", "钱多多");
        assertTrue(AppRunner.waitFor(() -> backend.clicks(4, 23) == clicks + 1));
    }

    @Test
    public void customPicksAmountAndTermShowsTheRepaymentRangeAndOpensMoney() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayCustom));
        View custom = frag(CustomFragment.class).getView();
        // Row 2 of the amount wheel shows 0.5, and the result line updates at once.
        pick(custom.findViewById(R.id.TvMoney), 2);
        assertEquals("0.5", shown(custom, R.id.TvMoney));
        assertEquals("425～441元/月", shown(custom, R.id.TvResult)); // 5000 yuan over 12 months at 0.3% and 0.9%
        // Row 5 of the term wheel shows 6; the same amount over fewer months raises both ends of
        // the range.
        pick(custom.findViewById(R.id.TvTime), 5);
        assertEquals("6", shown(custom, R.id.TvTime));
        assertEquals("842～860元/月", shown(custom, R.id.TvResult));
        tap(custom.findViewById(R.id.TvOpen));
        // The picked amount carries over to Money as the 2000-5000 filter.
        assertMoney("类型不限", "2000-5000", b -> b.getMoney_down() <= 5000 && b.getMoney_up() >= 2000, 20);
    }

    @Test
    public void discoverListsGuidesAndARowOpensTheGuideWhoseApplyOpensThePlatform() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayMouth));
        View mouth = frag(MouthFragment.class).getView();
        ListView list = mouth.findViewById(R.id.LvList);
        // The first load gives four guides.
        assertTrue(AppRunner.waitFor(() -> list.getCount() == 4));
        int asked = count("month/list");
        refresh(mouth);
        // A pull down sends exactly one more list request.
        assertTrue(AppRunner.waitFor(() -> count("month/list") == asked + 1));
        assertEquals("安心花提额技巧", ((MouthDataAdapter) list.getAdapter()).getData().get(1).getTitle());
        int clicks = backend.clicks(8, 2);
        tapRow(list, 1);
        Intent guide = AppRunner.nextStarted();
        assertLoanPage(guide, "page/guide2", "安心花");
        // The guide's detail request is logged with the tapped guide's id as its last field.
        assertTrue(AppRunner.waitFor(() -> backend.clicks(8, 2) == clicks + 1 && last("month/detail").endsWith("{id=2}")));
        // The guide intent is started as a real activity so its own apply button can be tapped.
        Activity page = AppRunner.start(guide);
        assertEquals(View.VISIBLE, page.findViewById(R.id.LayMouth).getVisibility());
        tap(page.findViewById(R.id.TvApply));
        assertLoanPage(AppRunner.nextStarted(), "page/loan2", "安心花");
    }

    @Test
    public void loanPageLoadsWithALoadingTextAndLeavingOffersAKeptPlatform() throws Exception {
        open(false);
        tap(main.findViewById(R.id.RLayPop));
        Activity page = AppRunner.start(AppRunner.nextStarted());
        WebView web = page.findViewById(R.id.WvWeb);
        assertEquals(url("page/popup"), shadowOf(web).getLastLoadedUrl());
        assertTrue(AppRunner.texts(page.findViewById(R.id.Title)).contains("今日推荐"));
        // The chrome client is driven by hand; progress 100 hides the loading layout with no tick
        // shown.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // a cached page: done at once
        assertEquals(View.GONE, page.findViewById(R.id.LayLoading).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        // The loading text gains one dot per tick and loses one trailing space, so it keeps the
        // same width.
        assertTrue(AppRunner.waitFor(() -> shown(page.getWindow().getDecorView(), R.id.TvLoading).equals("正在为您对接贷款机构.  ")));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.LayLoading).getVisibility());

        // Robolectric's back press finishes without Activity.finish(): leave by the title's back arrow
        tap(page.findViewById(R.id.ivTitleback));
        // The back arrow keeps the page open and shows the kept-platform offer instead.
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.LayPop).getVisibility());
        tap(page.findViewById(R.id.TvNow));
        String offered = AppRunner.nextStarted().getStringExtra("url");
        // The offered url must be one of the stored skip_url values; org.json escapes slashes as
        // \/ in toString, so those are undone before matching.
        assertTrue(SpUtils.getJsonArray(page, "recommendList").toString().replace("\\/", "/").contains("\"skip_url\":\"" + offered + "\""));
        assertEquals(View.GONE, page.findViewById(R.id.LayPop).getVisibility());

        // Error -2 makes the page load the bundled error page instead.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url("page/popup"));
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset throws if error.html is not packaged.
        page.getAssets().open("error.html").close();

        // left while loading: the loading text ticks no more
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 10);
        assertTrue(AppRunner.waitFor(() -> shown(page.getWindow().getDecorView(), R.id.TvLoading).equals("正在为您对接贷款机构.. ")));
        // The page is destroyed while still loading.
        AppRunner.destroy(page);
        // Sleeps past a second so a pending tick would be due, then runs the looper; the text must
        // stay at two dots.
        Thread.sleep(1100);
        idle();
        assertEquals("正在为您对接贷款机构.. ", shown(page.getWindow().getDecorView(), R.id.TvLoading));
    }

    @Test
    public void meLoggedOutAsksLoginAndLoggedInShowsTheUserAndOffersAPlatform() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayMe));
        View me = frag(MeFragment.class).getView();
        assertEquals("登录即可领钱", shown(me, R.id.TvName));
        // While logged out, both the login button and feedback open LoginActivity.
        for (int id : new int[]{R.id.TvLogin, R.id.LayFeedback}) {
            tap(me.findViewById(id));
            assertEquals(LoginActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        }
        tap(me.findViewById(R.id.LayPush));
        assertEquals(Settings.ACTION_SETTINGS, AppRunner.nextStarted().getAction());
        tap(me.findViewById(R.id.LayQuestion));
        Activity faq = AppRunner.start(AppRunner.nextStarted());
        assertEquals(QuestionsActivity.class, faq.getClass());
        assertEquals("file:///android_asset/question/index.html", shadowOf((WebView) faq.findViewById(R.id.WvWeb)).getLastLoadedUrl());
        // Throws if the question page is not packaged.
        faq.getAssets().open("question/index.html").close();

        // a login keeps the token and the user and tells Me so
        SpUtils.putString(main, "token", "t1");
        // The token and user JSON are stored as a login would store them, before the event is
        // posted.
        SpUtils.putJson(main, "userinfo", new JSONObject().put("user_id", 10001).put("nick_name", "138****0001").put("face", url("img/face.png")));
        ImageView avatar = me.findViewById(R.id.IvIcon);
        // The avatar before login, so a newly loaded image can be told apart.
        Drawable head = avatar.getDrawable();
        // Posted on the test thread; Me's name and button text are asserted right after, with no
        // idle.
        EventBus.getDefault().post(new LoginEvent());
        assertEquals("138****0001", shown(me, R.id.TvName));
        assertEquals("马上领钱", shown(me, R.id.TvLogin));
        assertTrue(AppRunner.waitFor(() -> {
            // Picasso hands decoded images over in batches 200 ms apart on the looper clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() != null && avatar.getDrawable() != head;
        }));
        // Once logged in, the login button opens a loan page from the kept list, and feedback
        // opens the feedback screen.
        tap(me.findViewById(R.id.TvLogin));
        Intent offer = AppRunner.nextStarted();
        assertEquals(WebDetilesActivity.class.getName(), offer.getComponent().getClassName());
        assertTrue(offer.getStringExtra("url").startsWith(url("page/loan")));
        tap(me.findViewById(R.id.LayFeedback));
        assertEquals(ProblemFeedbackActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndCopiesTheQqNumber() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayMe));
        tap(frag(MeFragment.class).getView().findViewById(R.id.LayAbout));
        Activity about = AppRunner.start(AppRunner.nextStarted());
        assertEquals(AboutActivity.class, about.getClass());
        // The version line as shown on the About screen.
        assertEquals("V1.0.0", shown(about.getWindow().getDecorView(), R.id.TvVersion));
        tap(about.findViewById(R.id.TvCopy));
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The copied text is read back from the clipboard service.
        assertEquals("10001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's taps and gestures, and what the screens show

    static MainActivity open(boolean closeAd) throws Exception {
        // A backend from AppRunner per test; the helpers read this field.
        backend = AppRunner.backend();
        main = (MainActivity) AppRunner.start(new Intent(AppRunner.app(), MainActivity.class));
        // Main and its fragments are recorded so close can unregister them after the test.
        opened.add(main);
        opened.addAll(main.getSupportFragmentManager().getFragments());
        // Every test waits for the popup ad; a test that passes true closes it with its close
        // button, and the others go on with it showing.
        assertTrue(AppRunner.waitFor(() -> main.findViewById(R.id.RLayPop).getVisibility() == View.VISIBLE));
        if (closeAd) {
            tap(main.findViewById(R.id.IvClose));
        }
        return main;
    }

    /**
     * Returns the first fragment of that type; fails the test with an AssertionError when none is
     * attached.
     */
    static <T extends Fragment> T frag(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    static String url(String path) {
        // The app's base_url resource followed by path, the form the intents and web views carry.
        return AppRunner.app().getString(R.string.base_url) + path;
    }

    static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Time for a request the app should not send to reach the backend. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        idle();
    }

    static void tap(View view) {
        // performClick returns true only when a click listener ran, so tapping a view that has
        // none fails the test.
        assertTrue(view.performClick());
        idle();
    }

    static void tapRow(AdapterView<?> list, int position) {
        // The row view is built from the adapter, so rows that are not laid out on screen can
        // still be tapped; position and id are passed as a real tap passes them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    static void back(Activity activity) {
        // A key down followed by a key up, as a hardware back press sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Scrolls the list to its end and pulls up. */
    static void loadMore(View screen) {
        ListView list = screen.findViewById(R.id.LvList);
        // Scrolls to the last item so the list sits at its end before the drag.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        View layout = screen.findViewById(R.id.LayRefresh);
        // Down at y 300 and up at y 100 within 100 ms: an upward drag of 200 pixels on the refresh
        // layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        idle();
    }

    /** What SwipeRefreshLayout calls when a pull down is let go (at the end of an animation Robolectric does not draw). */
    static void refresh(View screen) throws Exception {
        // The listener is a private field read by reflection, so refresh calls onRefresh directly
        // without a drawn animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.LayRefresh))).onRefresh();
        idle();
    }

    static View popup() {
        // The content of the latest popup window Robolectric recorded for the app.
        return shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView();
    }

    /** Opens the estimator's wheel from field, taps the row and confirms. */
    static void pick(View field, int row) {
        tap(field);
        View wheel = popup();
        // The wheel is an AdapterView, so a row is picked the same way as in any list.
        tapRow((AdapterView<?>) wheel.findViewById(R.id.WvMoney), row);
        tap(wheel.findViewById(R.id.TvSure));
    }

    static int icon(ImageView view) {
        // The resource id the drawable was created from, as Robolectric records it.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<HomeDataBean> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Home's list has a header, so its adapter comes wrapped; Money's does not.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return ((HomeDataAdapter) adapter).getData();
    }

    static List<String> names(ListView list) {
        return rows(list).stream().map(HomeDataBean::getPlatform_name).collect(Collectors.toList());
    }

    static Stream<String> asked(String path) {
        // The path is followed by a space, so home/list does not also match a longer path that
        // starts with it.
        return backend.log().stream().filter(l -> l.startsWith("POST /" + path + " "));
    }

    static int count(String path) {
        return (int) asked(path).count();
    }

    static String last(String path) {
        // Keeps the last matching log line, or null when none was sent.
        return asked(path).reduce((a, b) -> b).orElse(null);
    }

    /** Money is the tab shown, with the filter's labels and size rows that all keep the rule. */
    static void assertMoney(String type, String limit, Predicate<HomeDataBean> rule, int size) throws Exception {
        MoneyFragment money = frag(MoneyFragment.class);
        // Money is visible and Home hidden.
        assertTrue(money.isVisible() && !frag(HomeFragment.class).isVisible());
        assertEquals(R.mipmap.icon_money_s, icon(main.findViewById(R.id.IvMoney)));
        assertEquals(type, shown(money.getView(), R.id.TvType));
        assertEquals(limit, shown(money.getView(), R.id.TvLimit));
        ListView list = money.getView().findViewById(R.id.LvList);
        // Polled until the list has the expected size and every row keeps the rule.
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == size && rows(list).stream().allMatch(rule)));
    }

    static void assertLoanPage(Intent intent, String path, String title) {
        // A loan page is WebDetilesActivity, with its url and title as string extras.
        assertEquals(WebDetilesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url(path), intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }
}
