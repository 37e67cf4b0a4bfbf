/*
 * Drives HelpActivity against the stub server, covering the path from the help page to the
 * unsubscribe screen and recovery from a failed page load. Both tests save the stub server's
 * system property and restore it in finally. Each starts a server and stops it afterwards, so
 * later tests see the same setting. The first test logs a paid user in, clears the cached order
 * state and confirms the prompt; the started intent must then carry that user's order id. The
 * second test points the page at a stopped server, waits for the error view and restarts the
 * server on the same port. A click on the error view must then load the page.
 */
package com.elmevia.ui.activity;

import static com.elmevia.ui.fragment.HomePageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elmevia.R;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Unsubscribing from the help page: the order state is checked for the user's mobile, and the
 * user's order id goes on to the unsubscribe screen. A help page that fails to load shows the
 * error page until a retry loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void unsubscribeCarriesOrderIdOfLoggedInUser() throws Exception {
        // Kept so that finally can put the setting back.
        String setting = System.getProperty(StubServer.SETTING);
        StubServer server = StubData.startPaid();
        try {
            SpUtil.put("uid", "u1002");
            UserStateManager.getInstance().setOrderState(null);
            // Logging in fills the order state asynchronously. The loop below waits up to 100 × 50
            // ms for it.
            LoginHelper.init(null);
            for (int i = 0; i < 100 && UserStateManager.getInstance().getOrderState() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The state is cleared again, so the unsubscribe click has to fetch the order state
            // itself for the user's mobile.
            UserStateManager.getInstance().setOrderState(null);
            HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
            activity.findViewById(R.id.tv_unsubscribe).performClick();
            Dialog dialog = null;
            // Loops until the latest dialog is a PromptDialog, because another dialog may show
            // first while the state is being checked.
            for (int i = 0; i < 100 && !(dialog instanceof PromptDialog); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ShadowDialog.getLatestDialog();
            }
            assertTrue(dialog instanceof PromptDialog);
            dialog.findViewById(R.id.btn_right).performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(UnsubscribeActivity.class.getName(), started.getComponent().getClassName());
            // The stub server gives each user an order id of "order-" plus the uid.
            assertEquals("order-u1002", started.getStringExtra("orderid"));
        } finally {
            server.stop();
            // System.setProperty rejects a null value, so an unset property is restored as an
            // empty string.
            System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
        }
    }

    @Test
    public void failedPageStaysOnErrorUntilRetryLoadsIt() throws Exception {
        String setting = System.getProperty(StubServer.SETTING);
        // The server is started only to learn a base address and stopped at once. The help page
        // therefore points at an address nobody answers.
        StubServer server = StubServer.startForApp();
        String base = server.base();
        server.stop();
        try {
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            View content = help.findViewById(R.id.webview);
            // Walks up from the web view until its direct parent is the PageContainer that holds
            // the content and error pages.
            while (!(content.getParent() instanceof PageContainer)) {
                content = (View) content.getParent();
            }
            PageContainer container = (PageContainer) content.getParent();
            View unsubscribe = help.findViewById(R.id.tv_unsubscribe);
            // the server cannot be reached: the page reports its error, then that it finished
            waitFor(() -> container.getChildCount() == 3 || unsubscribe.isShown());
            View error = container.getChildAt(2);
            assertTrue(error.isShown());
            assertEquals(View.GONE, unsubscribe.getVisibility());

            // The port is the text after the last ':' of the base, so a base ending in ":8123"
            // gives 8123. Reusing it makes the page's own address reachable again.
            server = StubServer.start(Integer.parseInt(base.substring(base.lastIndexOf(':') + 1)));
            // Clicking the error view retries the load.
            error.performClick();
            waitFor(unsubscribe::isShown);
            assertEquals(View.GONE, error.getVisibility());
        } finally {
            server.stop();
            System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
        }
    }
}
