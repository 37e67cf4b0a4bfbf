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
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.BaseActivity;
import com.elmevia.ui.activity.ChangeMobileActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.ui.activity.PersonActivity;
import com.elmevia.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Mine tab's jobs against the stand-in server, with the fragment in a small host (HomeActivity
 * adds it the same way under "mine_tag").
 */
@RunWith(RobolectricTestRunner.class)
public class NewMineFragmentTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMineFragment(), "mine_tag").commitNow();
        }
    }

    private StubServer server;
    private String setting;

    @Before
    public void setUp() throws Exception {
        setting = System.getProperty(StubServer.SETTING);
        server = StubServer.startForApp();
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setOrderState(null);
        UserStateManager.getInstance().setConnected(false);
        SpUtil.remove("uid");
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The app's start: the stored user (with no uid, a new one without a number) logged in. */
    private static void start(String uid) throws Exception {
        SpUtil.put("uid", uid == null ? "" : uid);
        UserStateManager.getInstance().setConnected(false);
        LoginHelper.init(null);
        await(() -> UserStateManager.getInstance().isConnected());
    }

    private static ActivityController<Host> mine() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static int visibility(Host host, int id) {
        return host.findViewById(id).getVisibility();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the number, asks for the code, types the code the stand-in sent and confirms. */
    private void verify(android.app.Activity screen, String mobile) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone_input)).setText(mobile);
        screen.findViewById(R.id.tv_get_text_vcode).performClick();
        await(() -> !server.smsLog().isEmpty());
        List<String> sms = server.smsLog();
        ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(sms.get(sms.size() - 1).split("\t")[1]);
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** The bind flow that LoginHolder starts, run to its end; the header then shows the number. */
    private static void bind(ChangeMobileActivity screen, Host host, String mobile) throws Exception {
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(mobile, bind.getStringExtra(OpenBizActivity.KEY_PHONE));
        assertEquals(0, bind.getIntExtra(OpenBizActivity.KEY_OPERATE_TYPE, -1));
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(OpenBizActivity.class, bind).setup();
        await(() -> mobile.equals(text(host, R.id.tv_phone_number)));
        assertEquals(View.VISIBLE, visibility(host, R.id.ll_user_info));
    }

    @Test
    public void signInWithCodeShowsTheNumber() throws Exception {
        start(null);
        Host host = mine().get();
        assertEquals("", text(host, R.id.tv_phone_number));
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
        assertNull(shadowOf(screen).peekNextStartedActivity());

        ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(code);
        screen.findViewById(R.id.btn_confirm).performClick();
        bind(screen, host, "13300133000");
    }

    @Test
    public void profileShowsTheNumberAndChangesIt() throws Exception {
        start("u1003");
        Host host = mine().get();
        host.findViewById(R.id.tv_custinfo).performClick();
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(1, profile.getIntExtra("type", 0));
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
        assertEquals("13300133000", text(person, R.id.tv_phone_number));
        assertEquals(View.GONE, person.findViewById(R.id.ll_remark).getVisibility());

        person.findViewById(R.id.btn_change_mobile).performClick();
        Intent change = shadowOf(person).getNextStartedActivity();
        ChangeMobileActivity screen = Robolectric.buildActivity(ChangeMobileActivity.class, change).setup().get();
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

        controller.pause();
        Intent profile = new Intent(host, PersonActivity.class).putExtra("type", PersonActivity.TYPE_UPGRADE);
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class, profile).setup().get();
        person.findViewById(R.id.btn_change_mobile).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(OpenBizActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("13300133000", open.getStringExtra(OpenBizActivity.KEY_PHONE));
        assertEquals(2, open.getIntExtra(OpenBizActivity.KEY_OPERATE_TYPE, -1));
        assertTrue(person.isFinishing());
        OpenBizActivity opening = Robolectric.buildActivity(OpenBizActivity.class, open).setup().get();
        await(() -> opening.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
        controller.resume();
        assertEquals(View.VISIBLE, visibility(host, R.id.tv_user));
        assertEquals(View.GONE, visibility(host, R.id.rl_vip_user));
    }

    @Test
    public void oneTapSignInEndsAsTheStandInAnswers() throws Exception {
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
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("", text(host, R.id.tv_phone_number));
    }

    @Test
    public void headerShowsVipAndNonVipUsers() throws Exception {
        start("u1002");
        Host vip = mine().get();
        assertEquals("13000130000", text(vip, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, visibility(vip, R.id.rl_vip_user));
        assertEquals(View.GONE, visibility(vip, R.id.tv_user));
        assertEquals(View.GONE, visibility(vip, R.id.ll_non_vip_content));
        await(() -> ((ListView) vip.findViewById(R.id.lv_crbt_list)).getAdapter().getCount() == 2);

        start("u1003");
        Host plain = mine().get();
        assertEquals("13300133000", text(plain, R.id.tv_phone_number));
        assertEquals(View.GONE, visibility(plain, R.id.rl_vip_user));
        assertEquals(View.VISIBLE, visibility(plain, R.id.tv_user));
        assertEquals(View.GONE, visibility(plain, R.id.ll_vip_content));
        assertTrue(text(plain, R.id.tv_message).contains("5元/月"));
    }

    @Test
    public void myLikesAreListed() throws Exception {
        start("u1002");
        Host host = mine().get();
        host.findViewById(R.id.tv_my_like).performClick();
        LinearLayout likes = host.findViewById(R.id.ll_my_like);
        await(() -> likes.getVisibility() == View.VISIBLE);
        assertEquals(2, likes.getChildCount());
        assertEquals(View.GONE, visibility(host, R.id.tv_like_empty));
        assertEquals("温柔情歌", ((TextView) likes.getChildAt(1).findViewById(R.id.tv_subject_title_text)).getText().toString());
    }
}
