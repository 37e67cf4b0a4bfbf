/*
 * Starts the StubServer once for the class and signs in a fixed user before each test by setting
 * UserStateManager directly. Each test then opens a DetailActivity for one part and acts on its
 * first ring row. open() finds the part by pid in the server's part list, launches the activity
 * and waits until the list holds more children than its headers plus one. row() looks up views in
 * the first row after the headers, and likes() counts the user's server-side likes of a type
 * before and after an action. Only the ringtone test installs MediaStoreOfTargetDevice.
 */
package com.elmevia.ui.activity;

import static com.elmevia.ui.fragment.HomePageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.cache.StorageDirs;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.data.entity.LikedPartEntity;
import com.elmevia.data.entity.UserEntity;
import com.elmevia.data.repository.DataRepository;
import com.elmevia.dialog.SetRingDialog;
import com.elmevia.dialog.ShareDialog;
import com.elmevia.manager.UserStateManager;
import com.elmevia.player.BufferListener;
import com.elmevia.player.PlayerManager;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.view.listview.DetailRingListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A detail page's ring list on the stand-in server's data: liking the subject, and what a ring row
 * does (play and stop, set as phone ring, collect, share); a closed page takes no title from
 * another page's list.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * This is the mobile of the signed-in user u1003, and also the number used for the like
     * queries.
     */
    private static final String PHONE = "13300133000";
    private static StubServer server;
    private static String setting;
    private ActivityController<DetailActivity> controller;
    private DetailActivity activity;
    private DetailRingListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Saved before startForApp and written back after the class, so later test classes see the
        // property as it was.
        setting = System.getProperty(StubServer.SETTING);
        server = StubServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    @Before
    public void signIn() {
        UserEntity user = new UserEntity();
        user.setUid("u1003");
        user.setMobile(PHONE);
        UserStateManager.getInstance().setUser(user);
        // The user is marked connected directly, so no login request is made.
        UserStateManager.getInstance().setConnected(true);
        // Every source reports 3000 ms with no preparation delay, so rows can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void signOut() {
        // Signing out after each test keeps this user from reaching other tests or classes.
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setConnected(false);
    }

    /** Opens the detail page of a part, as the server lists it, and waits for its rows. */
    private void open(int type, String pid) throws Exception {
        PartEntity part = null;
        // It keeps the last entry whose pid matches. If none does, part stays null and the
        // activity opens with a null extra.
        for (PartEntity p : DataRepository.getInstance().getPartList(type, 0, 0, -1, 1).blockingFirst().getList()) {
            part = pid.equals(p.getPid()) ? p : part;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", part);
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> {
            // The list is looked up on each poll and stored in the field that row() and the tests
            // use.
            list = activity.findViewById(R.id.lv_ring_list);
            return list != null && list.getChildCount() > list.getHeaderViewsCount() + 1;
        });
    }

    private View row(int id) {
        // The first data row sits right after the header views.
        return list.getChildAt(list.getHeaderViewsCount()).findViewById(id);
    }

    private int likes(int type) {
        return DataRepository.getInstance().getUserLikes(PHONE, type).blockingFirst().getList().size();
    }

    @Test
    public void likingSubjectShowsNewState() throws Exception {
        open(DetailActivity.TYPE_SUBJECT, "p302");
        final View like = activity.findViewById(R.id.iv_like);
        assertEquals(View.VISIBLE, like.getVisibility());
        assertFalse(like.isSelected());
        like.performClick();
        // The like view turns selected once the server's answer arrives.
        waitFor(like::isSelected);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // The user's first type-1 like must be p302, so this relies on it coming first in the list
        // the server returns.
        LikedPartEntity liked = DataRepository.getInstance().getUserLikes(PHONE, 1).blockingFirst().getList().get(0);
        assertEquals("p302", liked.getRul_lid());
    }

    @Test
    public void closedSubjectPageKeepsItsTitleWhenAnotherLoads() throws Exception {
        open(DetailActivity.TYPE_SUBJECT, "p301");
        DetailActivity closed = activity;
        // The first page is destroyed before the second opens. Each must keep its own title, so
        // loading one list must not retitle the other page.
        controller.destroy();
        open(DetailActivity.TYPE_SUBJECT, "p303");
        assertEquals("搞笑铃声", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("夏日清凉", ((TextView) closed.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void ringPlaysFromListAndStops() throws Exception {
        open(DetailActivity.TYPE_RANK, "p201");
        // A one-element array lets the listener set a flag that the lambda below reads.
        final boolean[] downloaded = {false};
        PlayerManager.getInstance().setBufferListener(new BufferListener() {
            public void onStart() {
            }

            public void onProgress(long bufferedSize, long totalFileSize) {
            }

            public void onPrepared(RingEntity ringEntity) {
            }

            public void onError(Throwable throwable) {
            }

            public void onComplete(RingEntity ringEntity) {
                downloaded[0] = true;
            }
        });
        // The first data row is clicked by its position, which counts the headers.
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        waitFor(() -> downloaded[0] && PlayerManager.getInstance().isPlaying());
        assertEquals(list.getListData().get(0).getRingid(), PlayerManager.getInstance().getCurrentEntity().getRingid());
        // The sleep lets the player start before the stop click; clicking sooner would leave it
        // playing afterwards.
        Thread.sleep(600); // the engine starts the player within 200 ms of the download; only then can it stop
        row(R.id.iv_play).performClick();
        assertFalse(PlayerManager.getInstance().isPlaying());
        PlayerManager.getInstance().setBufferListener(null);
    }

    @Test
    public void ringIsSetAsRingtoneAndAlarm() throws Exception {
        // The provider is installed before the page opens, so setting the ring writes its audio
        // rows through it.
        Robolectric.setupContentProvider(MediaStoreOfTargetDevice.class, MediaStore.AUTHORITY);
        open(DetailActivity.TYPE_RANK, "p202");
        row(R.id.tv_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetRingDialog);
        ((CheckBox) dialog.findViewById(R.id.cb_ring_tong)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cb_alarm)).setChecked(true);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // Both checked settings must be written. The unchecked notification sound must stay unset,
        // and the ring must be saved as an mp3 named after it in the music directory.
        waitFor(() -> Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE) != null
                && Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT) != null);
        assertEquals("设置铃声成功！", ShadowToast.getTextOfLatestToast());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertTrue(new File(StorageDirs.getInstance().getMusicDir(), list.getListData().get(0).getName() + ".mp3").length() > 0);
    }

    @Test
    public void failedFileAddressClosesTheLoadingDialog() throws Exception {
        open(DetailActivity.TYPE_RANK, "p203");
        row(R.id.tv_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_ring_tong)).setChecked(true);
        // the server can no longer be reached
        System.setProperty(StubServer.SETTING, "http://127.0.0.1:9");
        try {
            dialog.findViewById(R.id.tv_confirm).performClick();
            waitFor(() -> "设置失败,换一首试试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The base address is restored inside finally, so later tests in this class, which
            // share the server, still reach it.
            System.setProperty(StubServer.SETTING, server.base());
        }
        // The loading dialog shown while setting must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ringIsCollected() throws Exception {
        open(DetailActivity.TYPE_RANK, "p203");
        // Collecting the ring must add exactly one to the user's type-2 likes on the server.
        int before = likes(2);
        row(R.id.tv_collect).performClick();
        waitFor(() -> "已经添加到我的收藏,并且缓存至本地".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, likes(2));
    }

    @Test
    public void ringIsSharedThroughTheShareService() throws Exception {
        open(DetailActivity.TYPE_RANK, "p201");
        row(R.id.tv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        dialog.findViewById(R.id.ll_qq).performClick();
        waitFor(() -> "应用程序未安装".equals(ShadowToast.getTextOfLatestToast()));
        // The share dialog must close once a target is chosen, even though that target fails.
        assertFalse(dialog.isShowing());
    }

    /**
     * The media store of the devices the app targets (API 22): it takes audio rows by path and
     * deletes none it lacks without complaint, unlike Robolectric's, which follows API 29+.
     */
    public static class MediaStoreOfTargetDevice extends ContentProvider {
        /**
         * This counts the ids handed out by insert, so the first inserted row gets id 1.
         */
        private int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // It is always an empty cursor with only an _ID column, so a lookup never finds an
            // existing row.
            return new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The next id is appended to the given uri: the first insert returns uri/1, the second
            // uri/2.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes report zero rows instead of failing.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
