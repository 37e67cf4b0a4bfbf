/*
 * Calls RingtoneSetter.deleteRing for a one-item list against a server from StubData.startPaid,
 * while an RxBus subscription collects BaseBean events into a list. deleteRing shows a
 * PromptDialog first; the test clicks its right button and then waits for the bus event. It checks
 * that exactly one event came and that the list passed in is now empty. The subscription, the
 * server and the setting property outlive the test otherwise, so all three are undone in finally.
 */
package com.elmevia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.elmevia.R;
import com.elmevia.bean.BaseBean;
import com.elmevia.bean.RxBus;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.dialog.PromptDialog;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Deleting a ring-back tone: once the server has deleted it, the row leaves the list and a BaseBean
 * goes out on RxBus for whoever shows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSetterDeleteTest {

    @Test
    public void deletedToneLeavesListAndIsAnnouncedOnRxBus() throws Exception {
        // Saved for restoring in finally, with an empty string in place of null because
        // setProperty refuses null.
        String setting = System.getProperty(StubServer.SETTING);
        StubServer server = StubData.startPaid();
        final List<BaseBean> received = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toObservable(BaseBean.class).subscribe(new Consumer<BaseBean>() {
            @Override
            public void accept(BaseBean bean) {
                received.add(bean);
            }
        });
        try {
            // A plain Activity is enough to host the dialog deleteRing opens.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RingEntity tone = new RingEntity();
            tone.setRingid("100004");
            List<RingEntity> tones = new ArrayList<>();
            tones.add(tone);
            RingtoneSetter.getInstance().deleteRing(activity, tones, tone, "13000130000", 0);
            // Runs pending main-looper work so the dialog is showing when ShadowDialog is asked
            // for the latest one.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof PromptDialog);
            // The confirm step; the bus event is awaited only after this click.
            dialog.findViewById(R.id.btn_right).performClick();
            // Waits up to 100 rounds of 50 ms (about 5 seconds), idling the looper each round so
            // work posted back by the server call can run.
            for (int i = 0; i < 100 && received.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, received.size());
            // The very list passed to deleteRing is checked, so the row must have been removed
            // from it in place.
            assertEquals(0, tones.size());
        } finally {
            subscription.dispose();
            server.stop();
            System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
        }
    }
}
