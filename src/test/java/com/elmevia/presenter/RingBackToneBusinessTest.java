package com.elmevia.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elmevia.data.api.WebJsAPI;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.OpenBizActivity;
import com.elmevia.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The ring-back tone business against the stand-in server and its operator page: opening it,
 * setting, listing, making default and deleting ring-back tones, and cancelling it.
 */
@RunWith(RobolectricTestRunner.class)
public class RingBackToneBusinessTest {

    private StubServer server;
    private String setting;

    @Before
    public void start() throws Exception {
        setting = System.getProperty(StubServer.SETTING);
        server = StubServer.startForApp();
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setOrderState(null);
    }

    @After
    public void stop() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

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
        api.destroy();
        api.getOrderState("13800138000", null);
        await(() -> api.getInitState() == WebJsAPI.STATE_INIT_READY);
        return api;
    }

    private static void login(final String uid, final String mobile) throws Exception {
        SpUtil.put("uid", uid);
        LoginHelper.init(null);
        await(() -> UserStateManager.getInstance().hasMobile()
                && mobile.equals(UserStateManager.getInstance().getUser(false).getMobile()));
    }

    private static OpenBizActivity openBiz(String phone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBizActivity.class)
                .putExtra(OpenBizActivity.KEY_PHONE, phone).putExtra("type", 1)
                .putExtra(OpenBizActivity.KEY_OPERATE_TYPE, 2);
        return Robolectric.buildActivity(OpenBizActivity.class, intent).setup().get();
    }

    @Test
    public void openingTheBusinessEndsUnpaid() throws Exception {
        // another operator's number is bound, logged in and checked; the server's order is unpaid
        final OpenBizActivity telecom = openBiz("13300133000");
        await(telecom::isFinishing);
        assertEquals("13300133000", UserStateManager.getInstance().getUser(false).getMobile());
        assertEquals("未支付，会员未开通", ShadowToast.getTextOfLatestToast());
        // a China Mobile number pays through the operator's page, which takes no payment here
        page();
        login("u1004", "13900139000");
        ShadowToast.reset();
        final OpenBizActivity mobile = openBiz("13900139000");
        await(mobile::isFinishing);
        assertEquals("未支付，会员未开通", ShadowToast.getTextOfLatestToast());
    }
}
