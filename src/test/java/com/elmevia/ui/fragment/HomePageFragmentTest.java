/*
 * Robolectric tests for HomeActivity's home fragment, run against one StubServer that serves the
 * whole class. Before each test, showHome builds a new HomeActivity and looks up the fragment by
 * its tag. The find and tab helpers reach the fragment's views and switch its section tabs.
 * waitFor is the polling loop every test uses: it advances the main looper's clock, checks the
 * condition and sleeps so that background requests can post their answers. startServer saves the
 * server-setting system property and stopServer restores it; one test briefly points that property
 * at a second server and then sets it back to the shared server's base.
 */
package com.elmevia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.callback.PagedView;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.presenter.BannerPresenter;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.DetailActivity;
import com.elmevia.ui.activity.HomeActivity;
import com.elmevia.ui.view.listview.DetailRingListView;
import com.elmevia.ui.view.listview.RingListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * HomeActivity's home tab on the stand-in server's data: its sections, the part tabs, the search
 * and the activities.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    /**
     * Started once in startServer and shared by every test in the class, so data a test changes on
     * it is seen by the tests that run after it.
     */
    private static StubServer server;
    /**
     * The value of the StubServer.SETTING property before the server started, or null if it was
     * unset.
     */
    private static String setting;
    private HomeActivity activity;
    private HomePageFragment home;

    @BeforeClass
    public static void startServer() throws Exception {
        // Read before startForApp so that stopServer can put back the value the JVM had.
        setting = System.getProperty(StubServer.SETTING);
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // System.setProperty throws NullPointerException for a null value, so an unset property
        // comes back as an empty string instead.
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    /** Lets the requests end and the main looper run (with frames) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 20 ms of looper time plus 10 ms of real sleep: about 6 s of
        // simulated time and at least 3 s of wall time before the test fails.
        for (int i = 0; i < 300; i++) {
            // idleFor moves the paused main looper's clock forward, so delayed posts and frame
            // callbacks that are due in that window run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // Real time lets other threads finish their work and post results that the next
            // round's idleFor then runs.
            Thread.sleep(10);
        }
        // fail throws an AssertionError, so a condition that never holds fails the calling test
        // here.
        fail("timed out");
    }

    @Before
    public void showHome() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // home fragment's view exists once this returns.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The cast throws if the fragment under TAG_HOME is not a HomePageFragment; if no fragment
        // has that tag, home is null and every find call fails.
        home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_HOME);
    }

    /**
     * The unchecked cast takes T from the caller's assignment, so a wrong view type throws
     * ClassCastException at the call site, and an unknown id gives null.
     */
    private <T extends View> T find(int id) {
        return (T) home.getView().findViewById(id);
    }

    /**
     * Clicks the child at index in the section tab row; the tests use 2 for the subject section
     * and 3 for the activity section.
     */
    private void tab(int index) {
        ((ViewGroup) find(R.id.ll_section_tabs)).getChildAt(index).performClick();
    }

    @Test
    public void homeShowsPartsBannersDayPicksRanksAndSubjects() throws Exception {
        final ViewPager parts = find(R.id.vp_parts);
        final ViewGroup banners = find(R.id.ll_banner);
        final ViewGroup ranks = find(R.id.ll_rank);
        final ListView week = find(R.id.lv_week);
        final ListView subjects = find(R.id.lv_subject);
        // All sections are waited on together; the counts (3 banners, 3 ranks, 4 week rows, 3
        // subjects) are those the server's home data produces.
        waitFor(() -> parts.getAdapter() != null && banners.getChildCount() == 3 && ranks.getChildCount() == 3
                && week.getCount() == 4 && subjects.getCount() == 3);
        assertEquals("流行", parts.getAdapter().getPageTitle(1));
        assertEquals("夏日清凉", ((TextView) banners.getChildAt(0).findViewById(R.id.tv_banner_name)).getText().toString());
        assertEquals("= 热歌榜 =", ((TextView) ranks.getChildAt(0).findViewById(R.id.tv_top_name)).getText().toString());
        // The day-ten label must no longer show the resource's default text, which shows that
        // loaded data replaced it.
        assertNotEquals(activity.getString(R.string.home_day_ten), ((TextView) find(R.id.tv_day_ten)).getText().toString());
        assertEquals(12, ((ViewGroup) find(R.id.ll_constellation)).getChildCount());
    }

    @Test
    public void eachHomeEntryOpensDetailPageWithItsRings() throws Exception {
        final ViewGroup ranks = find(R.id.ll_rank);
        final ListView subjects = find(R.id.lv_subject);
        final TextView dayTen = find(R.id.tv_day_ten);
        final ViewGroup banners = find(R.id.ll_banner);
        // The wait includes a click listener on the day-ten view, so that the click further down
        // really starts an activity.
        waitFor(() -> ranks.getChildCount() == 3 && subjects.getCount() == 3 && dayTen.hasOnClickListeners() && banners.getChildCount() == 3);
        tab(2);
        // Section tab 2 must lay out subject rows before getChildAt(0) can return a row to click.
        waitFor(() -> subjects.getChildCount() > 0);
        // Five entries: the second rank, the first subject row, the first constellation, the
        // day-ten view and the first banner; rings holds, in the same order, the ring count each
        // detail page should show.
        View[] entries = {ranks.getChildAt(1), subjects.getChildAt(0), ((ViewGroup) find(R.id.ll_constellation)).getChildAt(0), dayTen, banners.getChildAt(0)};
        int[] rings = {4, 4, 4, 10, 4};
        for (int i = 0; i < entries.length; i++) {
            // Subject rows belong to a ListView and open through its item-click path with position
            // 0; the other entries are plain views with click listeners.
            if (entries[i].getParent() == subjects) {
                subjects.performItemClick(entries[i], 0, 0);
            } else {
                entries[i].performClick();
            }
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // intent its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            // The detail screen is built from the captured intent, so its extras decide what it
            // loads.
            final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            // Copied into a final local so the lambda can use this round's expected count.
            final int count = rings[i];
            waitFor(() -> {
                DetailRingListView list = detail.findViewById(R.id.lv_ring_list);
                return list != null && list.getListData() != null && list.getListData().size() == count;
            });
            // An empty title would mean the detail page got no name from the entry it was opened
            // from.
            assertNotEquals(0, ((TextView) detail.findViewById(R.id.tv_title)).length());
        }
    }

    @Test
    public void bannersAskedAgainWhileLoadingLoadOnce() {
        // Collects the names of the PagedView methods the presenter calls, in the order it calls
        // them.
        final List<String> calls = new ArrayList<>();
        // The dynamic proxy answers every call with null; that works for void methods but would
        // throw on a method that returns a primitive.
        PagedView view = (PagedView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PagedView.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        // the request runs on this thread; its answer waits on the main looper
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Resetting in finally restores the normal IO scheduler for later tests even if the
        // presenter throws.
        try {
            BannerPresenter banners = new BannerPresenter(view, activity);
            banners.refresh();
            // This second refresh comes while the first answer is still queued on the main looper,
            // which idle() runs only below.
            banners.refresh();
        } finally {
            RxJavaPlugins.reset();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only one onSuccess after setPageListener means the second refresh did not start or
        // deliver a second load.
        assertEquals("[setPageListener, onSuccess]", calls.toString());
    }

    @Test
    public void partTabListsRingsAndRefreshesAndLoadsMore() throws Exception {
        // A one-element array lets the lambda store the match it finds.
        final RankRingFragment[] tab = new RankRingFragment[1];
        waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // Only a RankRingFragment whose "pid" argument is p101 and whose view already
                // contains the ring list counts; if several match, the last one is kept.
                if (f instanceof RankRingFragment && "p101".equals(f.getArguments().getString("pid")) && f.getView() != null
                        && f.getView().findViewById(R.id.lv_ring_list) != null) {
                    tab[0] = (RankRingFragment) f;
                }
            }
            return tab[0] != null;
        });
        final DetailRingListView list = tab[0].getView().findViewById(R.id.lv_ring_list);
        // The first page of that part's rings holds 20 entries.
        waitFor(() -> list.getListData() != null && list.getListData().size() == 20);
        // Passing firstVisible 0 with visible and total both equal to the count reports the end of
        // the list as visible, which asks for the next page; here that brings the total to 24.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor(() -> list.getListData().size() == 24);
        // A pull-to-refresh starts again from the first page, so the list drops back to 20 rings
        // instead of adding more.
        tab[0].onRefreshBegin(tab[0].getView().findViewById(R.id.ptr_frame));
        waitFor(() -> list.getListData().size() == 20);
    }

    @Test
    public void searchListsMatchesAndKeepsHistory() throws Exception {
        final EditText input = find(R.id.et_search_keyword);
        final RingListView results = find(R.id.lv_search_result);
        final ListView history = find(R.id.lv_history_list);
        // Focusing the keyword field opens the search panel, which is checked as visible right
        // away.
        input.requestFocus();
        assertEquals(View.VISIBLE, find(R.id.ll_search).getVisibility());

        // Searching with empty input only shows a toast with the prompt string.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.search_input_empty_prompt), ShadowToast.getTextOfLatestToast());

        input.setText("林小雨");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getListData() != null);
        // Every result must have 林小雨 as its singer; the isEmpty check that follows keeps an empty
        // list from passing this loop without checking anything.
        for (RingEntity ring : results.getListData()) {
            assertEquals("林小雨", ring.getSonger());
        }
        assertFalse(results.getListData().isEmpty());

        // After the delete icon is clicked, the history list holds exactly one entry, the search
        // just made.
        find(R.id.iv_search_delete).performClick();
        assertEquals(1, history.getCount());
        input.setText("海");
        // Each change to the text opens a suggestion popup; the latest one is read after each
        // keystroke.
        PopupWindow first = shadowOf(activity.getApplication()).getLatestPopupWindow();
        input.append("边");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // one popup at a time: the first keystroke's is closed
        assertFalse(first.isShowing());
        assertTrue(popup.isShowing());
        RecyclerView picks = popup.getContentView().findViewById(R.id.rl_history);
        // A RecyclerView creates its child views only during layout, so without measure and layout
        // getChildAt(0) would be null.
        picks.measure(0, 0);
        picks.layout(0, 0, 1000, 1000);
        picks.getChildAt(0).performClick();
        // The first suggestion must lead to results whose first ring is sung by 林小雨.
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getListData().get(0).getSonger().equals("林小雨"));

        find(R.id.iv_finish).performClick();
        // After the panel is closed, deleting the history empties the list.
        find(R.id.tv_delete_history).performClick();
        assertEquals(0, history.getCount());
    }

    @Test
    public void hotWordSearches() throws Exception {
        final RecyclerView hot = find(R.id.rl_hot_tag);
        final RingListView results = find(R.id.lv_search_result);
        find(R.id.et_search_keyword).requestFocus();
        // The hot-word grid fills with 6 entries once the search field has focus.
        waitFor(() -> hot.getChildCount() == 6);
        TextView word = hot.getChildAt(1).findViewById(R.id.tv_history);
        // isShown is true only if the view and all of its ancestors are visible, so the whole
        // search panel must be showing.
        assertTrue(word.isShown());
        assertEquals("海边", word.getText().toString());
        hot.getChildAt(1).performClick();
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getListData() != null);
        // Clicking the hot word 海边 searches for it; the first result is 海边的风.
        assertEquals("海边的风", results.getListData().get(0).getName());
    }

    @Test
    public void activityTabsListTheirEntries() throws Exception {
        tab(3);
        final ViewPager pager = find(R.id.vp_activity);
        for (int page = 0; page < 2; page++) {
            pager.setCurrentItem(page);
            // The title each activity tab's first entry should have: page 0 and page 1.
            final String title = page == 0 ? "签到领流量" : "铃声大挑战";
            waitFor(() -> {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    // Only the child fragment with a true user-visible hint and a view counts, so
                    // the wait follows the page the pager is on.
                    ViewGroup frame = f instanceof ActivityChildFragment && f.getUserVisibleHint() && f.getView() != null
                            ? (ViewGroup) f.getView().findViewById(R.id.fl_list) : null;
                    if (frame != null) {
                        // The activity list is the first child that the fragment puts in fl_list.
                        ListView list = (ListView) frame.getChildAt(0);
                        // Each tab lists 3 entries, and a row must exist before its title can be
                        // read.
                        return list.getCount() == 3 && list.getChildCount() > 0
                                && ((TextView) list.getChildAt(0).findViewById(R.id.tv_act_title)).getText().toString().equals(title);
                    }
                }
                // No visible tab yet, so waitFor keeps polling.
                return false;
            });
        }
    }

    @Test
    public void activityTabLoadsMoreAfterEachRefresh() throws Exception {
        tab(3);
        final ActivityChildFragment[] tab = new ActivityChildFragment[1];
        waitFor(() -> {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                // Same match as above: the visible activity fragment whose list frame is already
                // built.
                if (f instanceof ActivityChildFragment && f.getUserVisibleHint() && f.getView() != null
                        && f.getView().findViewById(R.id.fl_list) != null) {
                    tab[0] = (ActivityChildFragment) f;
                }
            }
            return tab[0] != null;
        });
        final ListView list = (ListView) ((ViewGroup) tab[0].getView().findViewById(R.id.fl_list)).getChildAt(0);
        // the stand-in on a copy of its data whose 真有钱 tab holds 22 activities
        StringBuilder acts = new StringBuilder("atype#\tname\tlogopath\turl\n");
        for (int i = 1; i <= 22; i++) {
            acts.append("1\t活动").append(i).append("\tpic/act-1.png\tshare/act/1.html\n");
        }
        // A second server starts with its activities.tsv replaced by these bytes and runs until
        // the finally block stops it.
        StubServer more = StubData.startWith("activities.tsv", acts.toString().getBytes("UTF-8"));
        try {
            // The second round checks that a refresh after the list has reached its end lets
            // loading more work again.
            for (int pull = 0; pull < 2; pull++) {
                // a pull loads the first 20, the footer in sight the other 2, and then the end
                tab[0].onRefreshBegin(tab[0].getView().findViewById(R.id.ptr_frame));
                // Each count includes one extra row, the footer, so 20 activities give 21.
                waitFor(() -> list.getCount() == 20 + 1);
                tab[0].onScroll(list, 0, list.getCount(), list.getCount());
                waitFor(() -> list.getCount() == 22 + 1);
                tab[0].onScroll(list, 0, list.getCount(), list.getCount());
            }
        } finally {
            more.stop();
            // The property is set to the shared server's base and not to the saved value, because
            // that server still serves the remaining tests in this class.
            System.setProperty(StubServer.SETTING, server.base());
        }
    }
}
