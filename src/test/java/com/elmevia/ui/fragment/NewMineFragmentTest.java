/*
 * Robolectric tests for NewMineFragment, placed in the small Host activity, with a fresh
 * StubServer for each test. setUp clears the UserStateManager singleton and the stored uid. Tests
 * then call start to log in a chosen stored user and mine to open the screen. The tests follow
 * flows across several screens: ChangeMobileActivity for login and number changes, PersonActivity
 * for the profile, and OpenBizActivity for binding and upgrading. Each next screen is built from
 * the intent the previous one started, as recorded by its Robolectric shadow. verify reads the
 * sent code from the server's SMS log, and bind finishes the bind flow and checks the Mine header.
 * tearDown stops the server and restores the server-setting property.
 */
package com.elmevia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.RxBus;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.player.PlayerManager;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.BaseActivity;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.ui.activity.PersonActivity;
import com.elmevia.ui.view.listview.SearchResultListView;
import com.elmevia.ui.view.listview.UserLikeListView;
import com.elmevia.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Mine tab's jobs against the stand-in server, with the fragment in a small host (HomeActivity
 * adds it the same way under "mine_tag").
 */
@RunWith(RobolectricTestRunner.class)
public class NewMineFragmentTest {

    /**
     * Adds the fragment with commitNow, so its view is in place as soon as onCreate returns and
     * setup() hands back the activity.
     */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMineFragment(), "mine_tag").commitNow();
        }
    }

    /**
     * Each test gets its own server from StubData.startPaid, so the SMS log starts empty in every
     * test.
     */
    private StubServer server;
    private String setting;

    @Before
    public void setUp() throws Exception {
        // Saved so tearDown can restore the property after this test's server has used it.
        setting = System.getProperty(StubServer.SETTING);
        server = StubData.startPaid();
        // UserStateManager is a process-wide singleton, so a user, order state or connection flag
        // left by an earlier test would otherwise carry over.
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setOrderState(null);
        UserStateManager.getInstance().setConnected(false);
        // Without a stored uid, a test that does not call start begins with no user.
        SpUtil.remove("uid");
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of a 20 ms sleep followed by running the main looper's queued work; it
        // stops early once the condition holds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so a timeout shows up as a failed assertion in the
        // calling test.
        assertTrue(condition.call());
    }

    /** The app's start: the stored user (with no uid, a new one without a number) logged in. */
    private static void start(String uid) throws Exception {
        // A null uid is stored as an empty string.
        SpUtil.put("uid", uid == null ? "" : uid);
        // The flag is cleared first, so the wait below waits for this login and not for a
        // connection left from an earlier one.
        UserStateManager.getInstance().setConnected(false);
        LoginHelper.init(null);
        await(() -> UserStateManager.getInstance().isConnected());
    }

    private static ActivityController<Host> mine() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        // Runs what was posted during setup, so the header already shows the logged-in state when
        // the controller is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static int visibility(Host host, int id) {
        return host.findViewById(id).getVisibility();
    }

    /**
     * Takes any Activity because Host, PersonActivity and ChangeMobileActivity are all read
     * through it.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the number, asks for the code, types the code the stand-in sent and confirms. */
    private void verify(android.app.Activity screen, String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone_input)).setText(mobile);
        screen.findViewById(R.id.tv_get_text_vcode).performClick();
        // The code is taken from the last logged SMS, so a test that calls verify again reads the
        // newest code.
        await(() -> !server.smsLog().isEmpty());
        List<String> sms = server.smsLog();
        ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(sms.get(sms.size() - 1).split("\t")[1]);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** The bind flow that LoginHolder starts, run to its end; the header then shows the number. */
    private static void bind(ChangeMobileActivity screen, Host host, String mobile) throws Exception {
        // Confirming leads to the next screen asynchronously, so the wait holds until that screen
        // has started.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent bind = shadowOf(screen).getNextStartedActivity();
        // Operate type 0 is the bind flow; the upgrade tests expect type 2.
        assertEquals(mobile, bind.getStringExtra(OpenBizActivity.KEY_PHONE));
        assertEquals(0, bind.getIntExtra(OpenBizActivity.KEY_OPERATE_TYPE, -1));
        assertTrue(screen.isFinishing());
        // Running OpenBizActivity completes the bind; the header of the still-open Host is then
        // expected to show the new number.
        Robolectric.buildActivity(OpenBizActivity.class, bind).setup();
        await(() -> mobile.equals(text(host, R.id.tv_phone_number)));
        assertEquals(View.VISIBLE, visibility(host, R.id.ll_user_info));
    }

    @Test
    public void signInWithCodeShowsTheNumber() throws Exception {
        start(null);
        Host host = mine().get();
        // A new user without a number shows an empty number in the header.
        assertEquals("", text(host, R.id.tv_phone_number));
        // For a user without a number, the header click opens ChangeMobileActivity to sign in.
        host.findViewById(R.id.tv_custinfo).performClick();
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(ChangeMobileActivity.class.getName(), login.getComponent().getClassName());
        ChangeMobileActivity screen = Robolectric.buildActivity(ChangeMobileActivity.class, login).setup().get();

        ((EditText) screen.findViewById(R.id.et_phone_input)).setText("1230013300");
        screen.findViewById(R.id.tv_get_text_vcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.smsLog().isEmpty());

        ((EditText) screen.findViewById(R.id.et_phone_input)).setText("13300133000");
        screen.findViewById(R.id.tv_get_text_vcode).performClick();
        await(() -> !server.smsLog().isEmpty());
        String code = server.smsLog().get(0).split("\t")[1];
        ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.btn_confirm).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code only shows the toast and starts no screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(code);
        screen.findViewById(R.id.btn_confirm).performClick();
        bind(screen, host, "13300133000");
    }

    @Test
    public void profileShowsTheNumberAndChangesIt() throws Exception {
        // Stored user u1003 has the number 13300133000 and is not a member, as the later
        // assertions show.
        start("u1003");
        Host host = mine().get();
        host.findViewById(R.id.tv_custinfo).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        // Type 1 opens the profile, unlike type 2, which the upgrade test expects.
        assertEquals(1, profile.getIntExtra("type", 0));
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
        assertEquals("13300133000", text(person, R.id.tv_phone_number));
        assertEquals(View.GONE, person.findViewById(R.id.ll_remark).getVisibility());

        person.findViewById(R.id.btn_change_mobile).performClick();
        Intent change = shadowOf(person).getNextStartedActivity();
        ChangeMobileActivity screen = Robolectric.buildActivity(ChangeMobileActivity.class, change).setup().get();
        // The screen is titled for changing the number when it is opened from the profile.
        assertEquals("更换手机号", text(screen, R.id.tv_title_text));
        verify(screen, "18900189000");
        bind(screen, host, "18900189000");
    }

    @Test
    public void upgradeFromTheProfileEndsUnpaid() throws Exception {
        start("u1003");
        ActivityController<Host> controller = mine();
        Host host = controller.get();
        assertEquals(View.VISIBLE, visibility(host, R.id.ll_non_vip_content));
        host.findViewById(R.id.tv_upgrade).performClick();
        Intent upgrade = shadowOf(host).getNextStartedActivity();
        assertEquals(2, upgrade.getIntExtra("type", 0));
        assertEquals("升级会员", upgrade.getStringExtra("login"));

        // The host is paused here so that resume at the end brings it back to the foreground,
        // after which the header is checked.
        controller.pause();
        // The profile is opened directly in upgrade mode with TYPE_UPGRADE and not from the intent
        // captured above.
        Intent profile = new Intent(host, PersonActivity.class).putExtra("type", PersonActivity.TYPE_UPGRADE);
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
        person.findViewById(R.id.btn_change_mobile).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(OpenBizActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("13300133000", open.getStringExtra(OpenBizActivity.KEY_PHONE));
        assertEquals(2, open.getIntExtra(OpenBizActivity.KEY_OPERATE_TYPE, -1));
        // The profile screen finishes itself after handing the upgrade to OpenBizActivity.
        assertTrue(person.isFinishing());
        OpenBizActivity opening = Robolectric.buildActivity(OpenBizActivity.class, open).setup().get();
        // OpenBizActivity closes on its own once the order ends; the toast must then mention 未支付.
        await(() -> opening.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
        controller.resume();
        // After resume, the header still shows the plain-user view and hides the member block.
        assertEquals(View.VISIBLE, visibility(host, R.id.tv_user));
        assertEquals(View.GONE, visibility(host, R.id.rl_vip_user));
    }

    @Test
    public void upgradeWithAChinaUnicomCodeEndsUnpaid() throws Exception {
        start("u1003");
        Host host = mine().get();
        host.findViewById(R.id.tv_upgrade).performClick();
        // From the Mine header, the upgrade goes through ChangeMobileActivity, where the
        // 13100131000 number is verified before OpenBizActivity.
        ChangeMobileActivity screen = Robolectric.buildActivity(ChangeMobileActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        verify(screen, "13100131000");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        OpenBizActivity opening = Robolectric.buildActivity(OpenBizActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        await(opening::isFinishing);
        assertEquals("未支付，会员未开通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneTapSignInEndsAsTheStandInAnswers() throws Exception {
        // System.err is replaced by a buffer while the user logs in and the screen opens, and
        // restored in finally so later output is not lost.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        Host host;
        try {
            start(null);
            host = mine().get();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setErr(err);
        }
        // The answer carries no token, so the header's callback stops at reading it.
        assertTrue(printed.toString().contains("No value for accessToken"));
        // No screen starts and the number stays empty.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("", text(host, R.id.tv_phone_number));
    }

    @Test
    public void headerShowsVipAndNonVipUsers() throws Exception {
        // u1002 is a member with number 13000130000: the member block shows and the plain-user
        // parts are hidden.
        start("u1002");
        Host vip = mine().get();
        assertEquals("13000130000", text(vip, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, visibility(vip, R.id.rl_vip_user));
        assertEquals(View.GONE, visibility(vip, R.id.tv_user));
        assertEquals(View.GONE, visibility(vip, R.id.ll_non_vip_content));
        // The member's tone list fills with 2 entries from the server.
        await(() -> ((ListView) vip.findViewById(R.id.lv_crbt_list)).getAdapter().getCount() == 2);
        // a China Mobile member's tones come from the operator's page, even while it answers an
        // earlier query
        WebJsAPI api = WebJsAPI.getInstance(RuntimeEnvironment.getApplication());
        // The WebJsAPI singleton is destroyed and sent a query for another number, and the wait
        // holds until it is ready again, before u1001 logs in.
        api.destroy();
        api.getOrderState("13800138000", null);
        await(() -> api.getInitState() == WebJsAPI.STATE_INIT_READY);
        start("u1001");
        Host mobile = mine().get();
        // u1001's tone list must still reach 3 entries.
        await(() -> ((ListView) mobile.findViewById(R.id.lv_crbt_list)).getAdapter().getCount() == 3);

        start("u1003");
        Host plain = mine().get();
        assertEquals("13300133000", text(plain, R.id.tv_phone_number));
        assertEquals(View.GONE, visibility(plain, R.id.rl_vip_user));
        assertEquals(View.VISIBLE, visibility(plain, R.id.tv_user));
        assertEquals(View.GONE, visibility(plain, R.id.ll_vip_content));
        // The plain user's message must include the price 5元/月.
        assertTrue(text(plain, R.id.tv_message).contains("5元/月"));
    }

    @Test
    public void closedMineTabNoLongerFollowsNumberChecks() throws Exception {
        start("u1003");
        ActivityController<Host> controller = mine();
        TextView message = controller.get().findViewById(R.id.tv_message);
        // The view is kept past destroy and then cleared, so any later write to it would show.
        controller.pause().stop().destroy();
        message.setText("");
        // a number checked later (LoginHolder posts this) reaches no closed screen
        RxBus.getInstance().post(new ChangeMobileActivity());
        // The text is still empty, so the destroyed fragment did not react to the post.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void myLikesListCollectedRingsThatPlayAndAreRemoved() throws Exception {
        // ShadowMediaPlayer needs media info for each source it plays; this gives every source
        // 3000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        start("u1002");
        Host host = mine().get();
        // 收藏 on a ring of a list
        SearchResultListView list = new SearchResultListView(host);
        RingEntity ring = new RingEntity();
        ring.setRingid("100003");
        list.setData(new ArrayList<>(Collections.singletonList(ring)));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_collect).performClick();
        await(() -> "已经添加到我的收藏,并且缓存至本地".equals(ShadowToast.getTextOfLatestToast()));

        // The collected ring shows in My Likes with its name from the server, 夏夜萤火, and the empty
        // label is hidden.
        host.findViewById(R.id.tv_my_like).performClick();
        LinearLayout likes = host.findViewById(R.id.ll_my_like);
        UserLikeListView collected = host.findViewById(R.id.lv_like_ring);
        await(() -> likes.getVisibility() == View.VISIBLE && collected.getAdapter().getCount() == 1);
        assertEquals("夏夜萤火", collected.getListData().get(0).getName());
        assertEquals(View.GONE, visibility(host, R.id.tv_like_ring_empty));
        // The likes block holds 4 children, and the fourth one carries the subject title 温柔情歌.
        assertEquals(4, likes.getChildCount());
        assertEquals("温柔情歌", ((TextView) likes.getChildAt(3).findViewById(R.id.tv_subject_title_text)).getText().toString());
        View row = collected.getAdapter().getView(0, null, collected);
        // Clicking the row makes ring 100003 the player's current entry.
        collected.performItemClick(row, 0, 0);
        assertEquals("100003", PlayerManager.getInstance().getCurrentEntity().getRingid());

        // The collect button on the likes row removes the ring: the list empties, the empty label
        // shows, and the repository has no liked rings left for 13000130000.
        row.findViewById(R.id.tv_collect).performClick();
        await(() -> collected.getAdapter().getCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(host, R.id.tv_like_ring_empty));
        // blockingFirst waits for the repository's first emission, so the check reads what it
        // returns after the removal.
        assertTrue(DataRepository.getInstance().getUserLikeRings("13000130000").blockingFirst().getList().isEmpty());
    }
}
