/*
 * Starts OpenBizActivity with page type 7 and the phone and operate-type extras, after logging a
 * user in against a paid-data StubServer that is started before each test. login stores the uid,
 * clears the order state and reruns LoginHelper.init. It then polls until both the order state and
 * the expected mobile have arrived. After each test the server is stopped and the saved system
 * property is put back.
 */
package com.elmevia.ui.activity;

import static com.elmevia.ui.fragment.HomePageFragmentTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elmevia.dialog.ImagePromptDialog;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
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

/**
 * Opening the business from the upgrade page (page type 7), as ChangeMobileActivity starts it: a
 * member is told it is open, and a server that cannot be reached ends the page with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenBizActivityTest {

    /**
     * Read when the test instance is built, before start() launches the server, so stop() can
     * restore the earlier value.
     */
    private final String setting = System.getProperty(StubServer.SETTING);
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubData.startPaid();
    }

    @After
    public void stop() {
        server.stop();
        // A missing earlier value is written back as an empty string, because System.setProperty
        // throws on a null value.
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    private static void login(String uid, String mobile) throws Exception {
        SpUtil.put("uid", uid);
        // Cleared first so the wait below cannot pass on an order state left over from an earlier
        // login.
        UserStateManager.getInstance().setOrderState(null);
        LoginHelper.init(null);
        waitFor(() -> UserStateManager.getInstance().getOrderState() != null
                && mobile.equals(UserStateManager.getInstance().getUser(false).getMobile()));
    }

    private static OpenBizActivity open(String mobile, int operateType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenBizActivity.class).putExtra("type", 7)
                .putExtra(OpenBizActivity.KEY_PHONE, mobile).putExtra(OpenBizActivity.KEY_OPERATE_TYPE, operateType);
        return Robolectric.buildActivity(OpenBizActivity.class, intent).setup().get();
    }

    @Test
    public void memberIsToldTheBusinessIsOpen() throws Exception {
        login("u1002", "13000130000");
        OpenBizActivity page = open("13000130000", 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ImagePromptDialog);
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(page::isFinishing);
    }

    @Test
    public void unreachableServerEndsThePageWithItsMessage() throws Exception {
        login("u1003", "13300133000");
        // Stopped after the login, so the user is already known but the opening request cannot
        // reach the server.
        server.stop();
        OpenBizActivity page = open("13300133000", 2);
        waitFor(page::isFinishing);
        // Only checks that the latest toast contains the loopback address, as the failed request's
        // message is expected to carry it.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }
}
