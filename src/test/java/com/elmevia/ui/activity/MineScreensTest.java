/*
 * Exercises the screens opened from the Mine tab against the stub server and Robolectric's shadows
 * of system services. Each test starts a paid stub server in start() and stops it in stop(), and
 * clears the user and order state that UserStateManager keeps between tests. Tests that need other
 * data restart the server with a replaced table. Each test waits with await(), which idles the
 * main looper between checks. A content provider registered under the "media" authority plays the
 * media store for the ring-type and avatar screens. MineHost holds the Mine fragment so that the
 * changes made by a screen can be checked there.
 */
package com.elmevia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.bean.RxBus;
import com.elmevia.bean.TextBean;
import com.elmevia.data.api.WebJsAPI;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.manager.LoginHelper;
import com.elmevia.manager.UserStateManager;
import com.elmevia.stub.StubData;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.fragment.NewMineFragment;
import com.elmevia.ui.view.listview.DetailRingListView;
import com.elmevia.ui.widget.PageContainer;
import com.elmevia.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The screens the Mine tab opens, against the stand-in server and Robolectric's system services:
 * my ring-back tones, ring types, messages, help and unsubscribe, about, avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    /** The system's media store as these screens ask it: two built-in sounds, one picture. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * The path returned for any image query; the avatar test sets it before registering the
         * provider.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the columns the caller asked for. URIs that match neither
            // branch get no rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/internal/audio")) {
                String[] titles = {"晨钟", "鸟鸣"};
                for (int i = 0; i < titles.length; i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = "_id".equals(projection[c]) ? (Object) (i + 1) : titles[i];
                    }
                    cursor.addRow(row);
                }
            } else if (uri.getPath().startsWith("/external/images")) {
                // The row holds only the path, so it fits a projection of one column. Every image
                // URI, whatever its id, gets this same path.
                cursor.addRow(new Object[]{picture});
            }
            return cursor;
        }

        /**
         * The remaining operations change nothing; they return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Holds the Mine tab as HomeActivity does. */
    public static class MineHost extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment synchronously, so its views exist as soon as setup()
            // returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewMineFragment(), "mine_tag").commitNow();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String setting;

    @Before
    public void start() throws Exception {
        setting = System.getProperty(StubServer.SETTING);
        server = StubData.startPaid();
        // UserStateManager is a singleton that keeps its state across tests, so each test starts
        // logged out.
        UserStateManager.getInstance().setUser(null);
        UserStateManager.getInstance().setOrderState(null);
    }

    @After
    public void stop() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting == null ? "" : setting);
    }

    /**
     * Checks the condition up to 200 times, 50 ms apart (about 10 s), idling the main looper each
     * time so posted results run. The final assertTrue fails the test if the condition never held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void login(final String uid, final String mobile) throws Exception {
        SpUtil.put("uid", uid);
        // Resetting the order state and the connected flag makes the wait below see values from
        // this login, not ones left over from an earlier user.
        UserStateManager.getInstance().setOrderState(null);
        UserStateManager.getInstance().setConnected(false);
        LoginHelper.init(null);
        await(() -> UserStateManager.getInstance().isConnected() && UserStateManager.getInstance().getOrderState() != null
                && mobile.equals(UserStateManager.getInstance().getUser(false).getMobile()));
    }

    /** Lays the list out and gives the texts of id in its rows. */
    private static List<String> texts(ViewGroup list, int id) {
        // The views create their rows only when measured and laid out. A fixed 480 × 3000 area
        // gives room for every row in these tests. Rows without the id, such as a footer, are
        // skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myRingBackTonesListedDefaultSetAndDeletedThroughServer() throws Exception {
        login("u1002", "13000130000");
        ActivityController<MyringActivity> first = Robolectric.buildActivity(MyringActivity.class).setup();
        MyringActivity screen = first.get();
        final RecyclerView list = screen.findViewById(R.id.lv_crbt_list1);
        await(() -> list.getAdapter() != null);
        // Rows come in server order, with the default tone first.
        assertEquals("[默认彩铃, 一起去远方]", texts(list, R.id.tv_ring_name).toString());
        assertEquals("默认彩铃", text(screen, R.id.tv_default_ring));
        // 一起去远方 becomes the default
        list.getChildAt(1).findViewById(R.id.tv_set_default).performClick();
        // Each delete or set-default action asks for confirmation, and the dialog's right button
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> "一起去远方".equals(text(screen, R.id.tv_default_ring)));
        // the gift tone stays, the other one goes
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Deleting the first row is refused and a failure toast is shown.
        await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen loads the list from the server again, which shows the deletion was kept
        // there.
        MyringActivity again = Robolectric.buildActivity(MyringActivity.class).setup().get();
        final RecyclerView tones = again.findViewById(R.id.lv_crbt_list1);
        await(() -> tones.getAdapter() != null);
        assertEquals("[默认彩铃]", texts(tones, R.id.tv_ring_name).toString());
        // a closed screen's label no longer follows the default ring
        first.destroy();
        String label = text(screen, R.id.tv_default_ring);
        // After destroy the screen no longer listens on RxBus. The label must keep its old text
        // even though a new default name is posted.
        RxBus.getInstance().post(new TextBean("晨光序曲"));
        assertEquals(label, text(screen, R.id.tv_default_ring));
    }

    @Test
    public void twoTonesDeletedOneAfterTheOtherBothGo() throws Exception {
        server.stop();
        // A user table in which u1002 has three tones: the default and gift tone 100029 plus two
        // others.
        server = StubData.startWith("users.tsv", ("uid\tmobile\tnickname\tprovince\torderstate#\torderendtime#\tiscrbt\ttones\tdeftone\tgift\ttoken\n"
                + "u1002\t13000130000\t小红\t北京\t2\t-1\t1\t100029,100004,100007\t100029\t100029\t\n").getBytes("UTF-8"));
        login("u1002", "13000130000");
        MyringActivity screen = Robolectric.buildActivity(MyringActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.lv_crbt_list1);
        await(() -> list.getAdapter() != null);
        assertEquals("[默认彩铃, 一起去远方, 星河漫步]", texts(list, R.id.tv_ring_name).toString());
        // each request runs on this thread; both answers wait on the main looper
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            for (int row = 1; row <= 2; row++) {
                // Both rows are clicked before either answer is handled, so row 2 still holds the
                // third tone when it is clicked.
                list.getChildAt(row).findViewById(R.id.tv_delete).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
            }
        } finally {
            // Resets the plugin in finally, so later code gets the normal new-thread scheduler
            // even if a click throws.
            RxJavaPlugins.reset();
        }
        // Idling handles both queued answers. Each deletion must be applied on its own, leaving
        // only the default tone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[默认彩铃]", texts(list, R.id.tv_ring_name).toString());
    }

    @Test
    public void ringTypeShowsNewestRingsAndSetsSystemSoundAsDefault() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Type 1 selects the incoming-call screen, as the title assertion below checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingTypeActivity.class).putExtra("type", 1);
        RingTypeActivity screen = Robolectric.buildActivity(RingTypeActivity.class, intent).setup().get();
        assertEquals("来电铃声", text(screen, R.id.tv_title));
        // 最新铃声: the rings of part 1503
        final DetailRingListView hot = screen.findViewById(R.id.lv_hot_ring);
        await(() -> hot != null && hot.getListData() != null);
        List<String> names = new ArrayList<>();
        for (RingEntity ring : hot.getListData()) {
            names.add(ring.getName());
        }
        assertEquals("[晨光序曲, 电话来啦, 追风少年, 快乐出发]", names.toString());
        // 系统自带: a sound previewed, then set as the default ringtone
        ListView sounds = screen.findViewById(R.id.lv_native);
        assertEquals("[晨钟, 鸟鸣]", texts(sounds, R.id.tv_ring_name).toString());
        // Tells the shadow player about the second sound's URI with a 3000 ms duration, so that
        // playing the clicked row's source succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse("content://media/internal/audio/media/2")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Row 1 is the second sound (_id 2), whose URI was registered above.
        sounds.performItemClick(sounds.getChildAt(1), 1, 1);
        // Laying the list out again rebinds the rows, so the play icons reflect the click.
        texts(sounds, R.id.tv_ring_name);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sounds.getChildAt(1).findViewById(R.id.iv_play).getVisibility());
        assertEquals(View.GONE, sounds.getChildAt(0).findViewById(R.id.iv_play).getVisibility());
        sounds.getChildAt(1).findViewById(R.id.tv_update_ring).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Setting the default writes the row's URI as the system ringtone.
        assertEquals("content://media/internal/audio/media/2",
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE).toString());
    }

    /** Restarts the stand-in on a copy of its data whose messages are count numbered ones. */
    private void serveMessages(int count) throws Exception {
        server.stop();
        // Message i gets title 消息i, content 内容i and a time that rises with i. The message numbered
        // count is therefore the newest.
        StringBuilder messages = new StringBuilder("id\ttype\tobjtype\tobjid\ttitle\tcontent\tdatetime\n");
        for (int i = 1; i <= count; i++) {
            messages.append(String.format("m%d\t1\t\t\t消息%d\t内容%d\t2025-02-%02d 08:00:00\n", i, i, i, i));
        }
        server = StubData.startWith("messages.tsv", messages.toString().getBytes("UTF-8"));
    }

    @Test
    public void messagesListedRefreshedPagedAndEmpty() throws Exception {
        serveMessages(25);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.lv_msg) != null && ((ListView) screen.findViewById(R.id.lv_msg)).getAdapter() != null);
        final ListView list = screen.findViewById(R.id.lv_msg);
        // Newest first: with 25 messages, the first row is 消息25.
        assertEquals("消息25", texts(list, R.id.tv_msg_title).get(0));
        // the footer in sight loads the 5 older ones (paged by time), then marks the end
        await(() -> list.getAdapter().getCount() == 25 + 1);
        assertEquals("消息1", texts(list, R.id.tv_msg_title).get(24));
        // Once the end is reached, the footer's loading indicator is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.rl_loading).getVisibility());
        // a pull loads the first page again, and the footer in sight the older ones again
        screen.onRefreshBegin(screen.findViewById(R.id.ptr_frame));
        // A refresh replaces the list with the first page: 20 rows plus the footer.
        await(() -> list.getAdapter().getCount() == 20 + 1);
        // The first page runs from 消息25 down to 消息6, so index 19 is 消息6.
        assertEquals("消息6", texts(list, R.id.tv_msg_title).get(19));
        await(() -> list.getAdapter().getCount() == 25 + 1);
        // no messages: the empty page
        serveMessages(0);
        final MessageActivity empty = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The empty view is inflated here only to learn its text. The check below searches for
        // that text.
        final TextView emptyView = (TextView) View.inflate(empty, R.layout.default_empty_view, null);
        await(() -> shows(empty.getWindow().getDecorView(), emptyView.getText()));
    }

    private static int count(List<String> lines, String part) {
        // Counts the lines that contain part, not the occurrences of part.
        int count = 0;
        for (String line : lines) {
            count += line.contains(part) ? 1 : 0;
        }
        return count;
    }

    private static boolean shows(View view, CharSequence text) {
        // An invisible view hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void helpPageFromStandInAndUnsubscribeWithCode() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView page = help.findViewById(R.id.webview);
        // The help page is loaded from the stub server's base address.
        assertEquals(server.base() + "/m/helps.html", shadowOf(page).getLastLoadedUrl());
        await(() -> help.findViewById(R.id.tv_unsubscribe).getVisibility() == View.VISIBLE);

        // the operator's page for the China Mobile number, the server for the other
        WebJsAPI api = WebJsAPI.getInstance(RuntimeEnvironment.getApplication());
        // Destroying WebJsAPI first and then asking for a China Mobile number's order state starts
        // the operator page anew. The wait below lets it become ready before the loop begins.
        api.destroy();
        api.getOrderState("13800138000", null);
        await(() -> api.getInitState() == WebJsAPI.STATE_INIT_READY);
        // One user per route: u1002's number goes to the server, u1001's China Mobile number to
        // the operator's page.
        String[][] users = {{"u1002", "13000130000"}, {"u1001", "13800138000"}};
        for (String[] user : users) {
            login(user[0], user[1]);
            ActivityController<MineHost> mine = Robolectric.buildActivity(MineHost.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // Both users start as subscribers, so the VIP row is shown.
            assertEquals(View.VISIBLE, mine.get().findViewById(R.id.rl_vip_user).getVisibility());

            // The same orderid extra that HelpActivity passes.
            Intent intent = new Intent(help, UnsubscribeActivity.class).putExtra("orderid", "order-" + user[0]);
            ActivityController<UnsubscribeActivity> unsubscribe = Robolectric.buildActivity(UnsubscribeActivity.class, intent).setup();
            UnsubscribeActivity screen = unsubscribe.get();
            EditText phone = screen.findViewById(R.id.et_phone_input);
            assertEquals(user[1], phone.getText().toString());
            // The number is filled in from the logged-in user and cannot be edited.
            assertFalse(phone.isEnabled());
            // The log sizes before the request mark where this request's entries start.
            final int sent = server.smsLog().size();
            final int reported = count(server.eventLog(), "\tdoSendCheckcode\t");
            screen.findViewById(R.id.tv_get_text_vcode).performClick();
            // the code's answer has reached the screen once the screen reports it
            await(() -> count(server.eventLog(), "\tdoSendCheckcode\t") > reported);
            // The entry at index sent is this request's SMS, and its second tab-separated field is
            // the code.
            String code = server.smsLog().get(sent).split("\t")[1];
            // the screen is made anew (the phone turned) before the code is typed: the server checks it
            screen = unsubscribe.recreate().get();
            ((EditText) screen.findViewById(R.id.et_textvcode_input)).setText(code);
            screen.findViewById(R.id.btn_confirm).performClick();
            await(screen::isFinishing);
            assertEquals("退订成功", ShadowToast.getTextOfLatestToast());
            assertFalse(UserStateManager.getInstance().isVip());
            // Pausing and resuming makes the Mine fragment read the user state again.
            mine.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, mine.get().findViewById(R.id.rl_vip_user).getVisibility());
            assertEquals(View.VISIBLE, mine.get().findViewById(R.id.tv_user).getVisibility());
            unsubscribe.destroy();
            mine.destroy();
        }
    }

    @Test
    public void aboutShowsVersionAndAnswersLatest() {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is the prefix "Version" followed by the app's version name.
        assertEquals("Version1.3.6", text(screen, R.id.tv_current_version));
        assertEquals(screen.getString(R.string.no_new_version), text(screen, R.id.tv_update_hint));
        screen.findViewById(R.id.ll_update_version).performClick();
        // Tapping the update row only reports that the app is already the latest version.
        assertEquals(screen.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarTakenOrPickedIsSavedAndShown() throws Exception {
        // taken: the camera's bitmap is saved as a JPEG
        ChangeActivity take = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        take.findViewById(R.id.tv_take).performClick();
        Intent camera = shadowOf(take).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera returns a 40 × 30 bitmap in the "data" extra, as a thumbnail capture does.
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(take.isFinishing());
        String saved = SpUtil.getString("avatar");
        // The avatar path is stored in SpUtil under "avatar". It must point to a real .jpg file.
        assertTrue(saved.endsWith(".jpg") && new File(saved).isFile());
        assertEquals(40, BitmapFactory.decodeFile(saved).getWidth());
        // picked: the gallery's picture is used where the media store keeps it
        File picture = tmp.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path has to be set before the screen queries the provider, since the provider
        // returns whatever it holds at query time.
        MediaStoreProvider.picture = picture.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ChangeActivity pick = Robolectric.buildActivity(ChangeActivity.class).setup().get();
        pick.findViewById(R.id.tv_photo).performClick();
        Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals(picture.getPath(), SpUtil.getString("avatar"));
        // the Mine page shows it
        ActivityController<MineHost> mine = Robolectric.buildActivity(MineHost.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Drawable shown = ((ImageView) mine.get().findViewById(R.id.iv_avatar)).getDrawable();
        // A width of 40 shows that the Mine page decoded the stored picture and not some default
        // image.
        assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());
        mine.destroy();
    }
}
