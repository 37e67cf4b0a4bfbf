/*
 * Checks with Robolectric that the app's resources match what its code expects: LAYOUTS lists each
 * layout with the ids and view types the code looks up, and SCREENS lists activities by name with
 * the layouts they show. The first two tests walk these tables, inflating layouts directly and
 * then launching screens and two dialogs and checking every listed id through assertHolds. The
 * rest check single details, then strings, styles, animations and a GIF, and finally draw a stack
 * of layouts to compare pixels. Classes named only as strings are resolved at run time, and absent
 * ones are printed rather than failing.
 */
package com.elmevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmevia.data.entity.UserEntity;
import com.elmevia.manager.UserStateManager;
import com.elmevia.ui.widget.BottomItemView;
import com.elmevia.ui.widget.MarqueenTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /**
     * Package prefix joined to list view class names in LAYOUTS, so those classes are loaded by
     * name instead of being compiled against.
     */
    private static final String LIST = "com.elmevia.ui.view.listview.";

    /** Each layout, then pairs of a view id and the type the code casts that view to. */
    private static final Object[][] LAYOUTS = {
            {R.layout.activity_adver, R.id.iv_adver, ImageView.class},
            {R.layout.home_activity, R.id.fl_container, FrameLayout.class, R.id.bottom_home, BottomItemView.class,
                    R.id.bottom_diy, BottomItemView.class, R.id.bottom_mine, BottomItemView.class},
            {R.layout.activity_personinfo, R.id.btn_change_mobile, Button.class, R.id.tv_phone_number, TextView.class,
                    R.id.ll_remark, LinearLayout.class, R.id.iv_back, ImageView.class, R.id.tv_title, TextView.class,
                    R.id.vip_grid, "com.elmevia.ui.view.gridview.VipGridView", R.id.tv_message, TextView.class,
                    R.id.tv_bottom_prompt, TextView.class},
            {R.layout.activity_reaudio, R.id.ll_record, LinearLayout.class, R.id.iv_star, ImageView.class,
                    R.id.iv_play, ImageView.class, R.id.ll_save, LinearLayout.class,
                    R.id.wavesfv, "com.elmevia.ui.view.WaveSurfaceView", R.id.waveform, "com.elmevia.diy.WaveformView",
                    R.id.iv_back, ImageView.class, R.id.timer, TextView.class},
            {R.layout.frag_diy, R.id.tab_layout, TabLayout.class, R.id.view_pager, ViewPager.class,
                    R.id.iv_back, ImageView.class, R.id.tv_editer, TextView.class},
            {R.layout.frag_ring, R.id.tab_layout, TabLayout.class, R.id.view_pager, ViewPager.class,
                    R.id.iv_back, ImageView.class, R.id.tv_title, TextView.class},
            {R.layout.mine_crbt, R.id.fl_content, FrameLayout.class, R.id.iv_back, ImageView.class},
            {R.layout.activity_base_view, R.id.ll_root, LinearLayout.class, R.id.rl_title_bar, RelativeLayout.class,
                    R.id.iv_left, ImageView.class, R.id.iv_right, ImageView.class, R.id.tv_title_text, TextView.class,
                    R.id.tv_right_text, TextView.class},
            {R.layout.default_loading_view}, {R.layout.default_empty_view}, {R.layout.default_error_view},
            {R.layout.about_act, R.id.tv_current_version, TextView.class, R.id.tv_update_hint, TextView.class,
                    R.id.ll_update_version, LinearLayout.class},
            {R.layout.activity_change_mobile, R.id.fl_header, FrameLayout.class, R.id.fl_content, FrameLayout.class},
            {R.layout.holder_login_view, R.id.iv_phone_left, ImageView.class, R.id.et_phone_input, EditText.class,
                    R.id.iv_textvcode_left, ImageView.class, R.id.et_textvcode_input, EditText.class,
                    R.id.tv_get_text_vcode, TextView.class, R.id.btn_confirm, TextView.class},
            {R.layout.holder_non_vip_content_view, R.id.vip_grid, "com.elmevia.ui.view.gridview.VipGridView",
                    R.id.tv_message, TextView.class, R.id.tv_bottom_prompt, TextView.class},
            {R.layout.activity_day_recommend_one, R.id.btn_back, ImageView.class, R.id.btn_share, ImageView.class,
                    R.id.tv_desc, TextView.class, R.id.tv_ring_name, MarqueenTextView.class, R.id.tv_singer, TextView.class,
                    R.id.btn_play, ImageView.class, R.id.btn_set_ring, ImageView.class, R.id.btn_download, ImageView.class,
                    R.id.iv_bg, ImageView.class, R.id.iv_code, ImageView.class},
            {R.layout.activity_detail, R.id.ptr_frame, PtrClassicFrameLayout.class, R.id.lv_ring_list, LIST + "DetailRingListView",
                    R.id.rl_top_bar, View.class, R.id.iv_back, ImageView.class, R.id.tv_title, TextView.class,
                    R.id.iv_share, ImageView.class, R.id.iv_like, ImageView.class},
            {R.layout.activity_msg_list, R.id.lv_msg, ListView.class},
            {R.layout.help_act, R.id.tv_unsubscribe, TextView.class, R.id.webview, WebView.class},
            {R.layout.holder_day_recomemnd_detail_header_view, R.id.iv_detail_header, ImageView.class, R.id.tv_detail_title, TextView.class},
            {R.layout.holder_constellation_header, R.id.iv_detail_header, ImageView.class, R.id.tv_detail_title, TextView.class,
                    R.id.tv_detail_desc_title, TextView.class, R.id.tv_detail_desc_content, TextView.class},
            {R.layout.holder_rank_header_view, R.id.tv_detail_title, TextView.class, R.id.iv_detail_header, ImageView.class},
            {R.layout.holder_subject_header_view, R.id.iv_detail_header, ImageView.class, R.id.tv_detail_desc, TextView.class,
                    R.id.tv_de, TextView.class},
            {R.layout.holder_classify_detail_header_view, R.id.iv_detail_header, ImageView.class, R.id.tv_detail_title, TextView.class},
            {R.layout.hodler_crbt_view, R.id.lv_crbt_list, LIST + "UserCrbtListView", R.id.tv_default_ring, TextView.class,
                    R.id.lv_crbt_list1, RecyclerView.class},
            {R.layout.hodler_notring, R.id.btn_not_ring, Button.class},
            {R.layout.item_crbt_view, R.id.tv_rank, TextView.class, R.id.tv_ring_name, TextView.class,
                    R.id.tv_set_default, TextView.class, R.id.tv_delete, ImageView.class},
            {R.layout.holder_music_item_view, R.id.tv_rank, TextView.class, R.id.tv_ring_name, TextView.class,
                    R.id.tv_ring_singer, TextView.class, R.id.tv_update_ring, TextView.class, R.id.iv_play, ImageView.class,
                    R.id.tv_select_ring, TextView.class},
            {R.layout.holder_ring_item_view, R.id.iv_play, ImageView.class, R.id.iv_isnew, ImageView.class, R.id.tv_hot, TextView.class,
                    R.id.iv_isvip, ImageView.class, R.id.tv_crbt, TextView.class, R.id.iv_download, ImageView.class,
                    R.id.iv_delete, ImageView.class, R.id.iv_diy_add, ImageView.class, R.id.tv_rank, TextView.class,
                    R.id.tv_ring_singer, TextView.class, R.id.tv_ring_name, TextView.class, R.id.tv_system_presented, TextView.class,
                    R.id.tv_set_default, TextView.class, R.id.tv_update_ring, TextView.class, R.id.tv_select_ring, TextView.class,
                    R.id.tv_share, TextView.class, R.id.tv_set, TextView.class, R.id.ic_item, RelativeLayout.class,
                    R.id.tv_time, TextView.class, R.id.tv_collect, TextView.class},
            {R.layout.subject_holder_view, R.id.iv_subject_img, ImageView.class, R.id.tv_subject_time_text, TextView.class,
                    R.id.tv_subject_title_text, TextView.class},
            {R.layout.history_item, R.id.tv_name, TextView.class, R.id.iv_icon, ImageView.class, R.id.ll_classify, LinearLayout.class,
                    R.id.tv_history, TextView.class, R.id.ll_position, LinearLayout.class, R.id.tv_position, TextView.class},
            {R.layout.holder_rank_item_view, R.id.iv_top_image, ImageView.class, R.id.tv_top_name, TextView.class,
                    R.id.tv_ring_first, TextView.class, R.id.tv_ring_second, TextView.class, R.id.tv_ring_third, TextView.class,
                    R.id.ll_top, LinearLayout.class},
            {R.layout.dialog_change, R.id.tv_photo, TextView.class, R.id.tv_take, TextView.class, R.id.tv_cancel, TextView.class},
            {R.layout.dialog_download, R.id.tv_prompt_dialog_title, TextView.class, R.id.pb_loading, ProgressBar.class,
                    R.id.btn_bottom, TextView.class},
            {R.layout.dialog_exit, R.id.tv_confirm, TextView.class, R.id.tv_cancel, TextView.class},
            {R.layout.dialog_save, R.id.et_title, EditText.class, R.id.btn_left, TextView.class, R.id.btn_right, TextView.class,
                    R.id.iv_delete, ImageView.class},
            {R.layout.dialog_search, R.id.rl_history, RecyclerView.class, R.id.tv_history, TextView.class},
            {R.layout.dialog_set_ring, R.id.cb_ring_tong, CheckBox.class, R.id.cb_sms, CheckBox.class, R.id.cb_alarm, CheckBox.class,
                    R.id.tv_confirm, TextView.class, R.id.tv_cancel, TextView.class},
            {R.layout.dialog_share, R.id.ll_weixin, LinearLayout.class, R.id.ll_weicircle, LinearLayout.class,
                    R.id.ll_qq, LinearLayout.class, R.id.ll_sine, LinearLayout.class, R.id.tv_cancel, TextView.class},
            {R.layout.image_prompt_dialog_view, R.id.iv_prompt_dialog_image, ImageView.class, R.id.tv_prompt_dialog_title, TextView.class,
                    R.id.tv_prompt_dialog_content, TextView.class, R.id.btn_left, TextView.class, R.id.btn_right, TextView.class,
                    R.id.empty_view, View.class},
            {R.layout.prompt_dialog_view, R.id.tv_prompt_dialog_title, TextView.class, R.id.tv_prompt_dialog_content, TextView.class,
                    R.id.btn_left, TextView.class, R.id.btn_right, TextView.class, R.id.empty_view, View.class,
                    R.id.line, View.class, R.id.line_view, View.class},
            {R.layout.login_dialog, R.id.iv_close, ImageView.class, R.id.et_login_phone, EditText.class, R.id.et_vcode, EditText.class,
                    R.id.tv_get_vcode, TextView.class, R.id.tv_confirm, TextView.class, R.id.tv_remark1, TextView.class,
                    R.id.tv_remark2, TextView.class, R.id.ll_input_vcode, LinearLayout.class, R.id.tv_vip_set_ring, TextView.class,
                    R.id.tv_set_ring_name, TextView.class},
    };

    /** Screens that open with no extras for a signed-in user, each with the layouts it shows. */
    private static final Object[][] SCREENS = {
            {"AdvertisementActivity", R.layout.activity_adver},
            {"HomeActivity", R.layout.home_activity},
            {"AboutActivity", R.layout.activity_base_view, R.layout.about_act},
            {"HelpActivity", R.layout.activity_base_view, R.layout.help_act},
            {"MessageActivity", R.layout.activity_base_view}, // its list shows once messages load
            {"ChangeMobileActivity", R.layout.activity_base_view, R.layout.activity_change_mobile, R.layout.holder_login_view},
            {"PersonActivity", R.layout.activity_personinfo},
            {"MyringActivity", R.layout.mine_crbt, R.layout.hodler_crbt_view, R.layout.hodler_notring},
            {"MyDiyActivity", R.layout.frag_diy},
            {"RingTypeActivity", R.layout.frag_ring},
            {"ReaudioActivity", R.layout.activity_reaudio},
            {"ChangeActivity", R.layout.dialog_change},
    };

    /**
     * All inflation and resource lookups go through this wrapper, so attributes in the layouts
     * resolve against AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * Inflates with no parent, so the root's own layout params from the XML are not applied and
     * the caller sets them, as placeholdersShow does with fixed heights.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    /**
     * Every layout inflates and holds each looked-up id with the type its code casts it to. A
     * layout that names a view class not yet in the build is left out and printed.
     */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        // Collects one line per skipped layout; the list is only printed, so a missing class never
        // fails this test.
        List<String> waiting = new ArrayList<>();
        // Labelled so a missing class can skip straight to the next layout from inside the inner
        // loop.
        layouts:
        for (Object[] row : LAYOUTS) {
            // Resource entry name of the layout, used in every message so a failure names the
            // file.
            String name = context.getResources().getResourceEntryName((Integer) row[0]);
            // Indexed like the row: types sit at even positions from 2, so the id at odd i is
            // checked against types[i + 1]; for a row {layout, id, ImageView.class} of length 3,
            // types[2] is ImageView and the check loop's only pass uses i = 1.
            Class<?>[] types = new Class<?>[row.length];
            // All types are resolved before inflation, so a row with any missing class is skipped
            // whole and none of its ids is checked.
            for (int i = 2; i < row.length; i += 2) {
                try {
                    // A string entry is a class name loaded by reflection; a Class entry is used
                    // as given.
                    types[i] = row[i] instanceof String ? Class.forName((String) row[i]) : (Class<?>) row[i];
                } catch (ClassNotFoundException e) {
                    waiting.add(name + " needs " + row[i]);
                    continue layouts;
                }
            }
            // A row holding only a layout, such as default_loading_view, gets just this inflation
            // and no lookups.
            View root = inflate((Integer) row[0]);
            for (int i = 1; i < row.length; i += 2) {
                // Searches the whole inflated tree, so an id nested at any depth counts, and the
                // first match in tree order is the one checked.
                View view = root.findViewById((Integer) row[i]);
                String id = context.getResources().getResourceEntryName((Integer) row[i]);
                assertNotNull(name + " lacks " + id, view);
                // isInstance accepts subclasses, so a view more specific than the code's cast
                // still passes, and View.class entries check only presence.
                assertTrue(name + ": " + id + " is " + view.getClass(), types[i + 1].isInstance(view));
            }
            // Runs for any layout that holds ptr_frame, listed or not; among the rows, only
            // activity_detail lists it.
            if (root.findViewById(R.id.ptr_frame) != null) {
                // The pull frame refreshes exactly the layout's list.
                PtrFrameLayout frame = (PtrFrameLayout) root.findViewById(R.id.ptr_frame);
                // The list is lv_ring_list when the layout has one and lv_msg otherwise.
                View list = root.findViewById(R.id.lv_ring_list) != null
                        ? root.findViewById(R.id.lv_ring_list) : root.findViewById(R.id.lv_msg);
                // assertSame compares identity, so the frame's content must be this very view, not
                // just another view of the same type.
                assertSame(list, frame.getContentView());
            }
        }
        // Printed at the end even when empty, so each run shows which layouts went unchecked.
        System.out.println("layouts waiting for their view classes: " + waiting);
    }

    /**
     * Each screen in the build opens and shows every view its layouts hold for the code, and so do
     * the dialogs that need no arguments.
     */
    @Test
    public void screensAndDialogsFindTheirViews() throws Exception {
        // A user is stored in UserStateManager before any screen starts, so every screen opens for
        // a signed-in user as SCREENS expects.
        UserEntity user = new UserEntity();
        user.setUid("1");
        user.setMobile("13800000000");
        UserStateManager.getInstance().setUser(user);
        List<String> waiting = new ArrayList<>();
        // Each row names an activity class in com.elmevia.ui.activity; the remaining entries are
        // layouts whose listed ids must all be present on that screen.
        for (Object[] screen : SCREENS) {
            Class<? extends Activity> type;
            try {
                // asSubclass throws ClassCastException if the named class is not an Activity,
                // which errors the test rather than skipping the screen.
                type = Class.forName("com.elmevia.ui.activity." + screen[0]).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // A screen class absent from the build is recorded and skipped, not failed.
                waiting.add((String) screen[0]);
                continue;
            }
            Intent intent = new Intent(context, type);
            if (type.getSimpleName().equals("RingTypeActivity")) {
                intent.putExtra("type", 1); // the phone ringtones page
            }
            // setup() drives the activity through create, start, resume and becoming visible, so
            // views added in those callbacks are in the window when the ids are looked up.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            for (int i = 1; i < screen.length; i++) {
                // The decor view is searched, so ids inflated into the base layout's content area,
                // as with the layouts listed after activity_base_view, are found as well.
                assertHolds(screen[0] + " ", activity.getWindow().getDecorView(), (Integer) screen[i]);
            }
        }
        // A plain AppCompatActivity hosts the dialogs, giving each an activity context to be built
        // and shown with.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (String name : new String[]{"ExitDialog", "DownloadDialog"}) {
            Dialog dialog;
            try {
                // Each dialog needs a public constructor taking a single Context; a class without
                // one throws NoSuchMethodException, which is not caught and errors the test.
                dialog = (Dialog) Class.forName("com.elmevia.dialog." + name).getConstructor(Context.class).newInstance(host);
            } catch (ClassNotFoundException e) {
                waiting.add(name);
                continue;
            }
            // Shown first, so its onCreate has run and its content is in the window before the
            // lookup.
            dialog.show();
            // Only two dialogs are listed, so the layout is chosen by name: dialog_exit for
            // ExitDialog, dialog_download otherwise.
            assertHolds(name + " ", dialog.getWindow().getDecorView(),
                    name.equals("ExitDialog") ? R.layout.dialog_exit : R.layout.dialog_download);
        }
        System.out.println("screens waiting for their classes: " + waiting);
    }

    /**
     * Checks presence only, not type, for every id listed under the given layout, with the where
     * prefix naming the screen or dialog in a failure; if no row in LAYOUTS has that layout,
     * nothing is asserted.
     */
    private void assertHolds(String where, View root, int layout) {
        for (Object[] row : LAYOUTS) {
            // Unboxes row[0] for an int comparison, and every row with that layout is checked.
            if ((Integer) row[0] == layout) {
                for (int i = 1; i < row.length; i += 2) {
                    assertNotNull(where + context.getResources().getResourceEntryName((Integer) row[i]),
                            root.findViewById((Integer) row[i]));
                }
            }
        }
    }

    /** The layout details the code relies on beyond ids and types. */
    @Test
    public void layoutsKeepTheShapeTheCodeReliesOn() {
        // BottomItemView reads its attrs by index: the icon size, text and a colour that follows
        // the selected state.
        BottomItemView tab = (BottomItemView) inflate(R.layout.home_activity).findViewById(R.id.bottom_home);
        // Expected icon size in pixels, 25dp rounded: 50 at density 2.0, or 38 at density 1.5
        // since 37.5 rounds up.
        int px25 = Math.round(25 * context.getResources().getDisplayMetrics().density);
        assertEquals(px25, tab.getImageView().getLayoutParams().width);
        assertEquals(px25, tab.getImageView().getLayoutParams().height);
        assertNotNull(tab.getImageView().getDrawable());
        // The home tab's label as the layout sets it, compared as a plain string.
        assertEquals("首页", tab.getmTextView().getText().toString());
        // Colour before selection, kept to prove that selecting changes it rather than the idle
        // colour already equalling theme_color.
        int idle = tab.getmTextView().getCurrentTextColor();
        // Only setSelected, no click, so the colour change must come from the selected state
        // itself.
        tab.setSelected(true);
        assertEquals(context.getResources().getColor(R.color.theme_color), tab.getmTextView().getCurrentTextColor());
        assertNotEquals(idle, tab.getmTextView().getCurrentTextColor());

        // RankItemHolder fills ll_top's children 1 to 3 by position.
        ViewGroup top = (ViewGroup) inflate(R.layout.holder_rank_item_view).findViewById(R.id.ll_top);
        // The holder uses positions, not ids, so reordering these children or inserting one before
        // them makes this fail; child 0 is not checked.
        assertEquals(R.id.tv_ring_first, top.getChildAt(1).getId());
        assertEquals(R.id.tv_ring_second, top.getChildAt(2).getId());
        assertEquals(R.id.tv_ring_third, top.getChildAt(3).getId());

        // Check boxes start unchecked, since SetRingDialog records only later toggles.
        assertTrue(!((CheckBox) inflate(R.layout.dialog_set_ring).findViewById(R.id.cb_sms)).isChecked());
    }

    /** Format strings take the arguments the code passes; styles, anims and assets load. */
    @Test
    public void stringsStylesAnimsAndAssetsServeTheirCallers() throws Exception {
        // Each format string must place the argument the code passes; contains proves only that
        // the argument appears somewhere.
        assertTrue(context.getString(R.string.unsubscribe_no, "2030-01-01").contains("2030-01-01"));
        // The regex requires the first argument to appear before the second in the formatted text.
        assertTrue(context.getString(R.string.share_desc_day_recommend, "晴天", "歌手").matches(".*晴天.*歌手.*"));
        // Formatting with 1 and 2 gives different text only if str_d holds a placeholder that uses
        // its argument.
        assertNotEquals(String.format(context.getString(R.string.str_d), 1), String.format(context.getString(R.string.str_d), 2));
        // RingtoneSetter spans characters 44 to the end of the text made with an 11-digit number.
        assertTrue(context.getString(R.string.dialog_setcrbt_prompt, "13800000000").length() > 44);

        // Each style is applied to a real dialog that is then shown, so a style or layout that
        // fails to resolve or inflate throws here; no assertion follows.
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.open_dialog);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.show();
        // The variable is reused; the first dialog is not dismissed and stays shown.
        dialog = new AppCompatDialog(context, R.style.prompt_dialog);
        dialog.setContentView(R.layout.prompt_dialog_view);
        dialog.show();

        // loadAnimation parses the anim XML, so one that is missing or fails to parse throws here.
        assertNotNull(AnimationUtils.loadAnimation(context, R.anim.anim_exit));
        assertNotNull(AnimationUtils.loadAnimation(context, R.anim.anim_exit_t));
        // Only the first four bytes are read, enough for the GIF signature, which begins with GIF8
        // in both GIF87a and GIF89a.
        byte[] gif = new byte[4];
        try (InputStream in = context.getResources().openRawResource(R.drawable.btn_playing)) {
            // read may return fewer bytes than asked, so the count of 4 is asserted and a short
            // file fails here rather than in the string comparison.
            assertEquals(4, in.read(gif));
        }
        // Decoded as US-ASCII so each byte maps to one character.
        assertEquals("GIF8", new String(gif, "US-ASCII"));
    }

    /**
     * Draws some layouts with their placeholders. Set -Dres.shot=FILE to keep the picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h1600dp")
    public void placeholdersShow() throws Exception {
        // The host activity supplies the window in which the page is laid out and drawn.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Every sample layout is stacked in this vertical page on white, so a non-white pixel
        // measured below comes from a layout.
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        View home = inflate(R.layout.home_activity);
        // Selecting the diy tab puts the selected state into the picture.
        home.findViewById(R.id.bottom_diy).setSelected(true);
        // -1 is MATCH_PARENT; the height is fixed in dp because inflate passes no parent and the
        // root's own params are dropped.
        page.addView(home, new LinearLayout.LayoutParams(-1, dp(120)));
        View row = inflate(R.layout.holder_ring_item_view);
        ((TextView) row.findViewById(R.id.tv_ring_name)).setText("晴天");
        // ic_item and iv_play are made visible and tv_rank hidden, giving the playing-row look
        // whose pixels are checked at the end.
        row.findViewById(R.id.ic_item).setVisibility(View.VISIBLE);
        row.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
        ((ImageView) row.findViewById(R.id.iv_play)).setImageResource(R.drawable.home_btn_play);
        row.findViewById(R.id.tv_rank).setVisibility(View.GONE);
        page.addView(row);
        View classify = inflate(R.layout.history_item);
        classify.findViewById(R.id.ll_classify).setVisibility(View.VISIBLE);
        // Set as the background; the pixel check at the end reads whatever the view draws.
        classify.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.fenlei_icon_hua);
        ((TextView) classify.findViewById(R.id.tv_name)).setText("华语");
        page.addView(classify);
        View star = inflate(R.layout.holder_constellation_header);
        ((ImageView) star.findViewById(R.id.iv_detail_header)).setImageResource(R.drawable.star_sign_icon_1);
        ((TextView) star.findViewById(R.id.tv_detail_title)).setText("白羊座");
        page.addView(star);
        View login = inflate(R.layout.holder_login_view);
        // Disabled confirm button, so the picture shows its disabled state.
        login.findViewById(R.id.btn_confirm).setEnabled(false);
        page.addView(login);
        page.addView(inflate(R.layout.dialog_share));
        View prompt = inflate(R.layout.image_prompt_dialog_view);
        ((ImageView) prompt.findViewById(R.id.iv_prompt_dialog_image)).setImageResource(R.drawable.icon_success);
        ((TextView) prompt.findViewById(R.id.tv_prompt_dialog_content)).setText(R.string.open_success_content);
        page.addView(prompt);
        View day = inflate(R.layout.activity_day_recommend_one);
        ((TextView) day.findViewById(R.id.tv_ring_name)).setText("晴天");
        ((TextView) day.findViewById(R.id.tv_singer)).setText("歌手");
        // Opened from assets and decoded to a bitmap; the stream closes once the image view holds
        // the bitmap.
        try (InputStream in = context.getAssets().open("wx_koudai.jpg")) {
            ((ImageView) day.findViewById(R.id.iv_code)).setImageBitmap(BitmapFactory.decodeStream(in));
        }
        // A taller fixed height for the day-recommend page; the 1600dp screen height leaves room
        // for the whole stack.
        page.addView(day, new LinearLayout.LayoutParams(-1, dp(420)));
        View help = inflate(R.layout.help_act);
        help.findViewById(R.id.tv_unsubscribe).setVisibility(View.VISIBLE);
        page.addView(help, new LinearLayout.LayoutParams(-1, dp(80)));

        // Shown in a window, so that single-line centred text is scrolled into view as on a device.
        activity.setContentView(page);
        // Idling the main looper runs the pending measure and layout passes, so every view has its
        // size and position before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's measured size, so window coordinates from
        // getLocationInWindow index it directly.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Without -Dres.shot nothing is written and the test only asserts.
        String file = System.getProperty("res.shot");
        if (file != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The playing row shows its play placeholder and its green buttons.
        Bitmap play = BitmapFactory.decodeResource(context.getResources(), R.drawable.home_btn_play);
        // The drawable's own centre pixel is compared with the pixel halfway across and down
        // iv_play, which holds only if the view draws it centred without changing the colour
        // there.
        assertEquals(play.getPixel(play.getWidth() / 2, play.getHeight() / 2), pixel(bitmap, row.findViewById(R.id.iv_play), 2));
        // Sampled one eighth across tv_set and halfway down; the pixel there must equal
        // theme_color exactly.
        assertEquals(context.getResources().getColor(R.color.theme_color), pixel(bitmap, row.findViewById(R.id.tv_set), 8));
        // Non-white at the centre shows the classify icon and the constellation header each drew
        // something.
        assertNotEquals(Color.WHITE, pixel(bitmap, classify.findViewById(R.id.iv_icon), 2));
        assertNotEquals(Color.WHITE, pixel(bitmap, star.findViewById(R.id.iv_detail_header), 2));
        // The QR asset's dark square shows.
        assertTrue(Color.red(pixel(bitmap, day.findViewById(R.id.iv_code), 2)) < 32);
    }

    /** The pixel at a fraction 1/part of the view's width from its left, halfway down. */
    private int pixel(Bitmap bitmap, View view, int part) {
        // getLocationInWindow fills the view's top-left corner in window coordinates, the same
        // space as the decor bitmap.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at (40, 300), 80 wide and 40 high, part 2 gives the pixel (80, 320) and part
        // 8 gives (50, 320).
        return bitmap.getPixel(at[0] + view.getWidth() / part, at[1] + view.getHeight() / 2);
    }

    private int dp(int dp) {
        // Rounds dp to pixels, e.g. 120dp at density 2.0 gives 240; it uses Math.round where
        // ToastUtil.dp2px adds 0.5 and truncates.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
