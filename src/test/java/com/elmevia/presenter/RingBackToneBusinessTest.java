/*
 * Each test starts the StubServer with the paid users through StubData.startPaid, clears the
 * shared user and order state, and afterwards stops the server and restores the SETTING property.
 * The helpers build on await, which polls a condition while draining the main looper. page()
 * resets the WebJsAPI singleton and waits for its page to report ready. login() re-runs the login
 * for a stored uid. rows() and names() read the tone list once it is laid out. Tests drive
 * activities and dialogs, then check the latest toast, prompt title or list contents, so steps
 * must run in the order written.
 */
package com.elmevia.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.CrbtAdapter;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.dialog.OpenDialog;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.RingtoneSetter;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.MyringActivity;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * The ring-back tone business against the stand-in server and its operator page: opening it,
 * setting, listing, making default and deleting ring-back tones (cancelling it is
 * MineScreensTest's unsubscribe job).
 */
@RunWith(RobolectricTestRunner.class)
public class RingBackToneBusinessTest {

    private StubServer server;
    /**
     * This holds the SETTING property as it was before the test, written back in stop(), so a test
     * that points it elsewhere does not carry that into the next test.
     */
    private String setting;

    @Before
    public void start() throws Exception {
        setting = System.getProperty(StubServer.SETTING);
        server = StubData.startPaid();
        // Clearing the singleton's user and order state stops a test from inheriting a login or
        // order left by an earlier one.
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setOrderState(null);
    }

    @After
    public void stop() {
        server.stop();
        // An unset property is written back as an empty string, because System.setProperty rejects
        // a null value.
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    /**
     * It polls up to 200 times, sleeping 50 ms and then running whatever is queued on the main
     * looper, so callbacks posted from background work get delivered. That is about 10 seconds at
     * most, and the closing assertTrue fails the test if the condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Loads the operator's page afresh (the first call after destroy loads it and is dropped). */
    private static WebJsAPI page() throws Exception {
        final WebJsAPI api = WebJsAPI.getInstance(RuntimeEnvironment.getApplication());
        // Destroying the shared singleton first makes the next call start a fresh page load
        // instead of reusing one already loaded or failed.
        api.destroy();
        api.getOrderState("13800138000", null);
        // This blocks until the page has reported init, so callers get an API that answers calls.
        await(() -> api.getInitState() == WebJsAPI.STATE_INIT_READY);
        return api;
    }

    private static void login(final String uid, final String mobile) throws Exception {
        // The uid is stored in preferences, and the connection is then marked false. That way the
        // wait below cannot pass on a connection left from an earlier login, only on the one
        // LoginHelper.init makes for this uid.
        SpUtil.put("uid", uid);
        UserStateManager.getInstance().setConnected(false);
        LoginHelper.init(null);
        await(() -> UserStateManager.getInstance().isConnected()
                && mobile.equals(UserStateManager.getInstance().getUser(false).getMobile()));
    }

    private static OpenBizActivity openBiz(String phone) {
        // The phone goes under KEY_PHONE, with type 1 and operate type 2. setup() drives the
        // activity through create, start and resume, so it begins its work before this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBizActivity.class)
                .putExtra(OpenBizActivity.KEY_PHONE, phone).putExtra("type", 1)
                .putExtra(OpenBizActivity.KEY_OPERATE_TYPE, 2);
        return Robolectric.buildActivity(OpenBizActivity.class, intent).setup().get();
    }

    /** The title of the prompt dialog that shows next. */
    private static String prompt() throws Exception {
        // It waits for a PromptDialog that is both latest and showing, so a prompt already
        // dismissed cannot satisfy it.
        await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_prompt_dialog_title)).getText().toString();
    }

    /** The rows of "my ring-back tones" once they have loaded. */
    private static List<View> rows(MyringActivity screen) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.lv_crbt_list1);
        await(() -> list.getAdapter() != null);
        // RecyclerView has children only after a layout pass, so the list is measured and laid out
        // by hand at 480 by 2000 pixels. Only rows laid out within that area are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Each row's tv_ring_name text is read in list order, so the indexes match those of rows().
     */
    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) {
            names.add(((TextView) row.findViewById(R.id.tv_ring_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void openingTheBusinessEndsUnpaid() throws Exception {
        // another operator's number is bound, logged in and checked; the server's order is unpaid
        final OpenBizActivity telecom = openBiz("13300133000");
        // The activity finishes itself once the order check is done; only then is the latest toast
        // read.
        await(telecom::isFinishing);
        assertEquals("13300133000", UserStateManager.getInstance().getUser(false).getMobile());
        assertEquals("未支付，会员未开通", ShadowToast.getTextOfLatestToast());
        // a China Mobile number pays through the operator's page, which takes no payment here
        page();
        login("u1004", "13900139000");
        // Resetting the toast record means the next assertion cannot pass on the toast left by the
        // first number.
        ShadowToast.reset();
        final OpenBizActivity mobile = openBiz("13900139000");
        await(mobile::isFinishing);
        assertEquals("未支付，会员未开通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringSetAsRingBackToneShowsInMyTones() throws Exception {
        page();
        // A bare activity serves as the context for dispatchSetRing and the dialogs it opens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // a China Mobile number through the operator's page, then another operator's through the server
        String[][] users = {{"u1001", "13800138000"}, {"u1002", "13000130000"}};
        for (String[] user : users) {
            login(user[0], user[1]);
            RingtoneSetter.getInstance().dispatchSetRing(screen, "100003", "600927100003", user[1], "设铃页", "夏夜萤火");
            await(() -> ShadowDialog.getLatestDialog() instanceof OpenDialog);
            // Confirming the open dialog starts setting the ring. The prompt that follows must
            // carry the expected title.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            assertEquals("设置彩铃", prompt());
            // The prompt is dismissed so that the next round's prompt() must wait for a new dialog
            // that is showing.
            ShadowDialog.getLatestDialog().dismiss();
            // A new MyringActivity each round loads the list for the user logged in now.
            MyringActivity tones = Robolectric.buildActivity(MyringActivity.class).setup().get();
            assertTrue(names(rows(tones)).contains("夏夜萤火"));
        }
    }

    @Test
    public void wrongCodeInTheOpenDialogIsShown() throws Exception {
        // a user with no number bound: the dialog asks for one and its code, which the server checks
        login("", "");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RingtoneSetter.getInstance().dispatchSetRing(screen, "100003", "600927100003", "", "设铃页", "夏夜萤火");
        // The dialog is read at once, without await, so dispatchSetRing must show it synchronously
        // for a user with no number.
        OpenDialog dialog = (OpenDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_login_phone)).setText("13000130000");
        ((EditText) dialog.findViewById(R.id.et_vcode)).setText("0000");
        // The test expects the server to reject code 0000 and the dialog to show the error toast.
        dialog.findViewById(R.id.tv_confirm).performClick();
        await(() -> "验证错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void defaultSetAndToneDeletedThroughPage() throws Exception {
        page();
        login("u1001", "13800138000");
        MyringActivity screen = Robolectric.buildActivity(MyringActivity.class).setup().get();
        List<View> rows = rows(screen);
        // The user has three tones, and the steps below address them by position: row 2 is made
        // default and row 0 is deleted.
        assertEquals(3, rows.size());
        // 100007 becomes the default
        rows.get(2).findViewById(R.id.tv_set_default).performClick();
        // btn_right confirms the dialog that the row's button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals("最亲爱的VIP会员", prompt());
        ShadowDialog.getLatestDialog().dismiss();
        // The name is read from row views taken before the change, so it is the name of the tone
        // just made default.
        String name = names(rows).get(2);
        assertEquals(name, ((TextView) screen.findViewById(R.id.tv_default_ring)).getText().toString());
        // the old default, 100002, is deleted
        rows.get(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reading the same screen again shows that its list dropped the deleted row.
        assertEquals(2, rows(screen).size());
        // A new screen loads the list afresh. The new default now comes first and the count is
        // still two, so both changes were kept.
        screen = Robolectric.buildActivity(MyringActivity.class).setup().get();
        assertEquals(name, names(rows(screen)).get(0));
        assertEquals(2, rows(screen).size());
    }

    @Test
    public void pageMessageWithNoCallWaitingLeavesThePageWorking() throws Exception {
        WebJsAPI api = page();
        // a second answer, or a notice of the page's own, while no call waits for one
        api.new JsInterface().notifiyState("{\"name\":\"toGetOrderState\",\"code\":1}");
        final List<Integer> codes = new ArrayList<>();
        // An order-state call made after the stray message must still get its own answer. The
        // callback collects each code, and the wait passes once one arrives.
        api.getOrderState("13800138000", entity -> codes.add(entity.getCode()));
        await(() -> !codes.isEmpty());
    }

    @Test
    public void webViewCacheFolderIsDeleted() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "webviewCache");
        // A nested folder is created first, so clearWebCache has to remove the whole webviewCache
        // tree, not just an empty folder.
        assertTrue(new File(cache, "data_1").mkdirs());
        WebJsAPI.getInstance(RuntimeEnvironment.getApplication()).clearWebCache();
        assertFalse(cache.exists());
    }

    @Test
    public void defaultRefusedByThePageLeavesTheDefault() throws Exception {
        page();
        login("u1001", "13800138000");
        MyringActivity screen = Robolectric.buildActivity(MyringActivity.class).setup().get();
        // The list is reached through a row's parent, so its adapter can be called directly with a
        // ring outside the user's list.
        RecyclerView list = (RecyclerView) rows(screen).get(0).getParent();
        final TextView def = screen.findViewById(R.id.tv_default_ring);
        // The wait lets the current default show before it is recorded.
        await(() -> def.length() > 0);
        String before = def.getText().toString();
        // 夏夜萤火 is none of the user's tones
        RingEntity ring = new RingEntity();
        ring.setRingid("100003");
        ring.setName("夏夜萤火");
        ((CrbtAdapter) list.getAdapter()).setDefaultRing(ring, "13800138000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The wait is for the confirm dialog to close, which happens after the page has answered.
        // Only then is the default compared.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, def.getText().toString());
    }

    @Test
    public void requestWhilePageNotReadyAnswersInitialising() throws Exception {
        // Logging in happens before the setting is changed, so the login still reaches the server.
        login("u1004", "13900139000");
        // the page's host does not answer, so the page never sends init
        System.setProperty(StubServer.SETTING, "http://127.0.0.1:9");
        WebJsAPI api = WebJsAPI.getInstance(RuntimeEnvironment.getApplication());
        api.destroy();
        // This starts a fresh page load that cannot finish, so the page is still initialising when
        // OpenBizActivity asks it for the order state.
        api.getOrderState("13900139000", null);
        final OpenBizActivity screen = openBiz("13900139000");
        await(screen::isFinishing);
        assertEquals("正在初始化", ShadowToast.getTextOfLatestToast());
    }
}
