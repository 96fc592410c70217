/*
 * Checks the rules behind Main's tabs, using the helpers and fields statically imported from
 * MainTest. It covers Home keeping its lists without a network, Money's paging and its empty 4005
 * answer, and the amount ranges that loan/list requests carry. It also covers the Custom tab's
 * repayment estimate and the popups and double back that guard leaving. DOWN and UP give, per
 * range row, the money_down and money_up values a request must carry. assertRange and request pair
 * an action with the loan/list request it causes.
 */
package com.ralroza.android.dkdq;

import static com.ralroza.android.dkdq.MainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.*;
import android.widget.*;

import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.view.CustomFragment;
import com.ralroza.android.dkdq.view.HomeFragment;
import com.ralroza.android.dkdq.view.MoneyFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.List;

/** The rules and error paths Main's screens rest on: paging end, 4005, ranges, the estimator, popups. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
    // the amount ranges: any, 2000以下, 2000-5000, 5000-10000, 一万以上
    static final int[] DOWN = {0, 0, 2000, 5000, 10000}, UP = {Integer.MAX_VALUE, 2000, 5000, 10000, Integer.MAX_VALUE};

    @After
    public void closeMains() {
        // JUnit runs this after every test, failed ones included.
        close();
    }

    @Test
    public void homeWithoutNetworkShowsTheKeptListsUnderTheErrorLayoutAndReloadFetches() throws Exception {
        open(true);
        ListView online = frag(HomeFragment.class).getView().findViewById(R.id.LvList);
        // A first online open waits for the 20 Home rows, which the offline open below must show
        // again.
        assertTrue(AppRunner.waitFor(() -> rows(online).size() == 20));
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network takes the device offline; the saved info is put back later.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The home/list count before going offline; an offline reload must leave it unchanged.
        int asked = count("home/list");
        open(true);
        View home = frag(HomeFragment.class).getView();
        View error = home.findViewById(R.id.LayError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(20, rows((ListView) home.findViewById(R.id.LvList)).size());
        // The AkGv grid keeps its four entries as well.
        assertEquals(4, ((AdapterView<?>) home.findViewById(R.id.AkGv)).getCount());
        tap(home.findViewById(R.id.TvReload));
        settle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(asked, count("home/list"));

        shadowOf(cm).setActiveNetworkInfo(network);
        tap(home.findViewById(R.id.TvReload));
        // With the network back, the tap hides the error layout at once, before the reply, and
        // exactly one home/list request follows.
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(AppRunner.waitFor(() -> count("home/list") == asked + 1));
    }

    @Test
    public void moneyPagesUntilAShortPageRefreshStartsOverAnd4005EmptiesTheList() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayMoney));
        View money = frag(MoneyFragment.class).getView();
        ListView list = money.findViewById(R.id.LvList);
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20));
        loadMore(money);
        // The second page brings 6 rows, 26 in all, from 闪电借 first to 惠民贷 last. A page shorter
        // than 20 ends paging, so the next loadMore asks nothing.
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 26));
        assertEquals("闪电借", rows(list).get(0).getPlatform_name());
        assertEquals("惠民贷", rows(list).get(25).getPlatform_name());
        int asked = count("loan/list");
        loadMore(money);
        settle();
        assertEquals(asked, count("loan/list"));
        refresh(money);
        assertTrue(AppRunner.waitFor(() -> rows(list).size() == 20));
        // A refresh goes back to 20 rows and asks for page 1; the comma keeps p=1 from matching
        // p=10.
        assertTrue(last("loan/list").contains("p=1,"));

        // no 大额贷款 platform lends under 2000: the server answers 4005
        tap(money.findViewById(R.id.LayType));
        // Type row 3 and limit row 1, which is the 0 to 2000 range in DOWN and UP.
        tapRow((AdapterView<?>) popup().findViewById(R.id.LvPopList), 3);
        tap(money.findViewById(R.id.LayLimit));
        tapRow((AdapterView<?>) popup().findViewById(R.id.LvPopList), 1);
        assertTrue(AppRunner.waitFor(() -> rows(list).isEmpty() && "没有更多数据了".equals(ShadowToast.getTextOfLatestToast())));
        int empty = count("loan/list");
        loadMore(money);
        settle();
        // After the empty 4005 answer, loadMore makes no request either.
        assertEquals(empty, count("loan/list"));
    }

    @Test
    public void homeShortcutsAndMoneyAmountRowsAskTheirRanges() throws Exception {
        open(true);
        View home = frag(HomeFragment.class).getView();
        int[] shortcuts = {R.id.Tv1, R.id.Tv2, R.id.Tv3, R.id.Tv4};
        // Shortcuts Tv1 to Tv4 ask ranges 1 to 4 with loan_type 0, e.g. Tv2 asks money_down=2000
        // and money_up=5000.
        for (int k = 0; k < 4; k++) {
            final int i = k;
            // The backend's clicks value for (3, i + 1) before the tap; the tap must raise it by
            // exactly one.
            int clicks = backend.clicks(3, i + 1);
            tap(main.findViewById(R.id.LayHome));
            String asked = request(() -> tap(home.findViewById(shortcuts[i])));
            assertRange(asked, i + 1);
            assertTrue(asked, asked.contains("loan_type=0,"));
            assertTrue(AppRunner.waitFor(() -> backend.clicks(3, i + 1) == clicks + 1));
        }
        View money = frag(MoneyFragment.class).getView();
        // Money's limit rows 0 to 4 map one to one onto DOWN and UP; row 0 asks 0 to
        // Integer.MAX_VALUE.
        for (int r = 0; r < 5; r++) {
            final int row = r;
            tap(money.findViewById(R.id.LayLimit));
            AdapterView<?> options = popup().findViewById(R.id.LvPopList);
            String asked = request(() -> tapRow(options, row));
            assertRange(asked, row);
        }
    }

    @Test
    public void estimatorFollowsTheFormulaAndOpensTheMatchingRange() throws Exception {
        open(true);
        tap(main.findViewById(R.id.LayCustom));
        View custom = frag(CustomFragment.class).getView();
        tap(custom.findViewById(R.id.TvTime));
        tap(popup().findViewById(R.id.TvSure)); // confirmed unmoved: the wheel's first row, 1 month
        assertEquals("1", shown(custom, R.id.TvTime));
        tap(custom.findViewById(R.id.TvMoney));
        // Row 6 picked and then cancelled leaves the money field at 1.
        tapRow((AdapterView<?>) popup().findViewById(R.id.WvMoney), 6);
        tap(popup().findViewById(R.id.TvCancel));
        assertEquals("1", shown(custom, R.id.TvMoney));

        double[] amounts = {0.1, 0.2, 0.5, 1, 2, 5, 10};
        String[] limits = {"2000以下", "2000以下", "2000-5000", "5000-10000", "一万以上", "一万以上", "一万以上"};
        for (int i = 0; i < amounts.length; i++) {
            // Each round starts by returning to the Custom tab, since TvOpen leaves it.
            tap(main.findViewById(R.id.LayCustom));
            pick(custom.findViewById(R.id.TvMoney), i);
            // over one month the annuity is the amount with one month's interest
            double yuan = amounts[i] * 10000;
            // For 0.5 the amount is 5000 yuan, so the text reads 5015～5045元/月, from 5000 × 1.003
            // and 5000 × 1.009.
            assertEquals(Math.round(yuan * 1.003) + "～" + Math.round(yuan * 1.009) + "元/月", shown(custom, R.id.TvResult));
            tap(custom.findViewById(R.id.TvOpen));
            // Each boundary amount, 2000, 5000 and 10000, lands in the lower range, e.g. 10000
            // shows 5000-10000.
            assertEquals(limits[i], shown(frag(MoneyFragment.class).getView(), R.id.TvLimit));
        }
    }

    @Test
    public void popupsHideOnCloseOrBackAndLeavingTakesTwoBacksWithinTwoSeconds() throws Exception {
        open(false);
        View pop = main.findViewById(R.id.RLayPop);
        back(main);
        // The first back only hides the popup and shows no toast.
        assertEquals(View.GONE, pop.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        back(main);
        // Waiting past two seconds makes the next back count as a first back again, so nothing is
        // started.
        Thread.sleep(2100);
        back(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        back(main);
        // A second back within two seconds starts a home-category intent and finishes Main.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
        // once destroyed, neither the app's list of open screens nor the event bus holds it
        HomeFragment home = frag(HomeFragment.class);
        AppRunner.destroy(main);
        assertFalse(EventBus.getDefault().isRegistered(home));
        // MyApplication's private static activities list is read by reflection.
        Field screens = MyApplication.class.getDeclaredField("activities");
        screens.setAccessible(true);
        assertFalse(((List<?>) screens.get(null)).contains(main));

        open(false);
        tap(main.findViewById(R.id.IvClose));
        assertEquals(View.GONE, main.findViewById(R.id.RLayPop).getVisibility());
        // IvClose hides the popup without starting any screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the loan page's leaving popup: close stays, 残忍离开 leaves
        Activity page = AppRunner.start(new Intent(main, com.ralroza.android.dkdq.view.WebDetilesActivity.class).putExtra("url", url("page/loan1")));
        View leave = page.findViewById(R.id.LayPop);
        tap(page.findViewById(R.id.ivTitleback));
        // The title back opens the leaving popup, and its close hides it while the page stays.
        tap(page.findViewById(R.id.IvClose));
        assertEquals(View.GONE, leave.getVisibility());
        assertFalse(page.isFinishing());
        tap(page.findViewById(R.id.ivTitleback));
        assertEquals(View.VISIBLE, leave.getVisibility());
        tap(page.findViewById(R.id.TvBack));
        assertTrue(page.isFinishing());
    }

    static void assertRange(String asked, int range) {
        // The trailing commas make each match exact, so money_up=2000, cannot match inside
        // money_up=20000,.
        assertTrue(asked, asked.contains("money_down=" + DOWN[range] + ",") && asked.contains("money_up=" + UP[range] + ","));
    }

    /** The loan/list request that action makes. */
    static String request(Runnable action) throws Exception {
        int before = count("loan/list");
        action.run();
        // Fails when the action makes no new loan/list request in time; otherwise the newest one
        // is returned.
        assertTrue(AppRunner.waitFor(() -> count("loan/list") > before));
        return last("loan/list");
    }
}
