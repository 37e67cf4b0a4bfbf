/*
 * Starts the StubServer, fetches the day's pick through DataRepository and opens
 * DayRecommendOneActivity with it. It then drives each button of that one screen in turn, checking
 * the player, the share and more dialogs, and the QR popup's long-press save. Each check reads the
 * latest dialog, toast or popup, so it sees what the step just before it left and the order
 * matters. The finally block stops the server and restores the SETTING property, writing an empty
 * string for an unset one.
 */
package com.elmevia.ui.activity;

import static com.elmevia.ui.fragment.HomePageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.PopupWindow;

import com.elmevia.R;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.entity.DayRecommendDataEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.dialog.MoreDialog;
import com.elmevia.dialog.SetRingDialog;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.player.PlayerManager;
import com.elmevia.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The day's single pick from the stand-in server: play and stop, share, "more", and the QR picture
 * saved to the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayRecommendOneActivityTest {

    @Test
    public void dailyPickPlaysSharesOffersMoreAndSavesQrPicture() throws Exception {
        String setting = System.getProperty(StubServer.SETTING);
        StubServer server = StubServer.startForApp();
        try {
            // External storage is reported as mounted so the picture can be written to the image
            // directory.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // Every media source reports a 3000 ms duration and no preparation delay, so the
            // player can prepare and start without real audio.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
            // blockingFirst waits on this thread for the server's answer.
            final DayRecommendDataEntity pick = DataRepository.getInstance().getRecommendDaily().blockingFirst();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayRecommendOneActivity.class).putExtra("data", pick);
            DayRecommendOneActivity activity = Robolectric.buildActivity(DayRecommendOneActivity.class, intent).setup().get();

            activity.findViewById(R.id.btn_play).performClick();
            waitFor(() -> PlayerManager.getInstance().isPlaying());
            assertEquals(pick.getOneringid(), PlayerManager.getInstance().getCurrentEntity().getRingid());
            // A second click on the same button stops playback at once, with no wait.
            activity.findViewById(R.id.btn_play).performClick();
            assertFalse(PlayerManager.getInstance().isPlaying());

            activity.findViewById(R.id.btn_share).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share instanceof ShareDialog);
            share.findViewById(R.id.ll_weixin).performClick();
            waitFor(() -> "应用程序未安装".equals(ShadowToast.getTextOfLatestToast()));

            activity.findViewById(R.id.btn_download).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            assertTrue(more instanceof MoreDialog);
            more.findViewById(R.id.tv_more_set_ring).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SetRingDialog);

            activity.findViewById(R.id.iv_code).performClick();
            PopupWindow qr = shadowOf(activity.getApplication()).getLatestPopupWindow();
            // A long press on the popup's content saves the asset picture. The saved file must
            // match the asset's length, and the first broadcast sent must be the media-scanner
            // one.
            qr.getContentView().performLongClick();
            File saved = new File(StorageDirs.getInstance().getImageDir() + "/wx_kouda   i.jpg");
            assertEquals(activity.getAssets().openFd("wx_koudai.jpg").getLength(), saved.length());
            assertEquals("图片已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
        } finally {
            server.stop();
            System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
        }
    }
}
