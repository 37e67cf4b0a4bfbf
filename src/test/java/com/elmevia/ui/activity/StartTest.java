/*
 * Runs the splash AdvertisementActivity and HomeActivity against a StubServer that each test
 * starts itself, because the tests need different data. await polls a condition while draining the
 * looper. started reads the class name of the next started activity. reported counts the lines of
 * the server's event log that hold a given event. tearDown stops the server and restores the
 * system property read when the test instance was created.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.elmevia.R;
import com.elmevia.bean.OrderTitleBean;
import com.elmevia.bean.RxBus;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start: the splash, the bottom tabs and leaving through the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final String setting = System.getProperty(StubServer.SETTING);
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 checks, 20 ms apart (about 6 seconds), each followed by draining the main
        // looper so posted callbacks run. The final assertion reports the failure if time runs
        // out.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started. getNextStartedActivity also removes the intent it
        // returns, so a later call sees only later starts.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashShowsTheAdThenOpensHome() throws Exception {
        server = StubServer.startForApp();
        AdvertisementActivity splash = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        ImageView ad = (ImageView) splash.findViewById(R.id.iv_adver);
        // While the ad image is loading and showing, no activity has been started yet.
        await(() -> ad.getDrawable() != null);
        assertNull(started(splash));

        // Two seconds of looper time let the splash delay run out, after which Home is started and
        // the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(HomeActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutAnAdOpensHomeAtOnce() throws Exception {
        // the stand-in's data with no advertisement
        server = StubData.startWith("ads.tsv", "picpath\tcontent\tstart\tend\n".getBytes("UTF-8"));

        AdvertisementActivity splash = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        // The ads data holds only a header row, so with no ad the splash finishes without waiting.
        await(() -> splash.isFinishing());
        assertEquals(HomeActivity.class.getName(), started(splash));
        // Advancing past the ad delay starts nothing more. Because started consumes each intent,
        // this shows Home is opened only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(started(splash));
    }

    @Test
    public void bottomTabsSwitchAndTheOpenTabIgnoresATap() throws Exception {
        server = StubServer.startForApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment homeTab = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_HOME);
        // The home tab is shown when the activity starts.
        assertTrue(homeTab.isVisible());

        home.findViewById(R.id.bottom_diy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment categoryTab = home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_DIY);
        assertTrue(categoryTab.isVisible());
        assertTrue(homeTab.isHidden());
        assertTrue(home.findViewById(R.id.bottom_diy).isSelected());
        assertFalse(home.findViewById(R.id.bottom_home).isSelected());

        // the open tab again: no switch, no report; then Mine
        home.findViewById(R.id.bottom_diy).performClick();
        home.findViewById(R.id.bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("mine_tag").isVisible());
        assertTrue(categoryTab.isHidden());
        // Reports arrive off the main thread, so the mine count is polled. A single "category"
        // line shows the repeated tap on the open tab sent no second report.
        await(() -> reported("click_mine") == 1);
        assertEquals(1, reported("category"));
    }

    @Test
    public void aTabAskedForOnTheBusIsTheOnlyOneSelectedAndNotInAClosedHome() throws Exception {
        server = StubServer.startForApp();
        // A home that is built and then destroyed. It must not react to the bus event posted
        // later, which the last assertion checks.
        ActivityController<HomeActivity> closed = Robolectric.buildActivity(HomeActivity.class).setup();
        closed.destroy();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bottom_mine).performClick();
        OrderTitleBean tab = new OrderTitleBean();
        tab.setLabel(HomeActivity.TAG_DIY);
        // Posting an OrderTitleBean labelled TAG_DIY on RxBus asks the open home to switch to the
        // category tab.
        RxBus.getInstance().post(tab);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_DIY).isVisible());
        assertTrue(home.findViewById(R.id.bottom_diy).isSelected());
        assertFalse(home.findViewById(R.id.bottom_home).isSelected());
        assertFalse(home.findViewById(R.id.bottom_mine).isSelected());
        assertFalse(closed.get().findViewById(R.id.bottom_diy).isSelected());
    }

    private int reported(String event) {
        int n = 0;
        for (String line : server.eventLog()) {
            // Matches the event only between tabs, so a longer field such as "click_mine_x" does
            // not count for "click_mine".
            n += line.contains("\t" + event + "\t") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void backAsksAndLeavesOnlyOnConfirm() throws Exception {
        server = StubServer.startForApp();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The first back press only shows the exit dialog. Cancel closes it and home keeps
        // running.
        home.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // A second back press followed by confirm finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(home.isFinishing());
    }
}
