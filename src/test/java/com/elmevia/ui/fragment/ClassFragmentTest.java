/*
 * Opens HomeActivity's category tab against a StubServer started before each test. It checks the
 * loaded grids, the detail page a tap opens, the error-and-retry path, and the icon grid adapter
 * on its own. categoryTab taps the bottom tab and returns the fragment's view. grid finds the
 * ClassGridView inside one block, giving null until that block exists. names collects each grid
 * item's PartEntity name. await polls with looper draining because the data arrives over the
 * network after the views exist.
 */
package com.elmevia.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.adapter.ClassifyAdapter;
import com.elmevia.data.entity.PartEntity;
import com.elmevia.data.entity.RingEntity;
import com.elmevia.stub.server.StubServer;
import com.elmevia.ui.activity.DetailActivity;
import com.elmevia.ui.activity.HomeActivity;
import com.elmevia.ui.view.gridview.ClassGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The category tab of HomeActivity on the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassFragmentTest {

    private StubServer server;
    /**
     * Read when the test instance is created, before setUp starts the server, so tearDown can
     * restore it.
     */
    private final String setting = System.getProperty(StubServer.SETTING);

    @Before
    public void setUp() throws Exception {
        server = StubServer.startForApp();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty(StubServer.SETTING, setting);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 checks, 20 ms apart (about 6 seconds), draining the main looper between them.
        // The final assertion fails with the last result.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static View categoryTab(HomeActivity home) {
        home.findViewById(R.id.bottom_diy).performClick();
        // Idles so the tab switch's fragment transaction has committed before findFragmentByTag
        // looks the fragment up.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_DIY).getView();
    }

    private static ClassGridView grid(View tab, int block) {
        View view = tab.findViewById(block);
        // Null while the block is not inflated yet, so await's condition can run before the data
        // arrives.
        return view == null ? null : (ClassGridView) view.findViewById(R.id.gv_class_recommend);
    }

    private static List<String> names(ClassGridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((PartEntity) grid.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void listsCategoriesAndSingersAndATapOpensTheirRings() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View tab = categoryTab(home);
        await(() -> grid(tab, R.id.ll_boutique) != null && grid(tab, R.id.ll_boutique).getCount() > 0
                && grid(tab, R.id.ll_hot_singer).getCount() > 0);
        ClassGridView classes = grid(tab, R.id.ll_boutique);
        ClassGridView singerGrid = grid(tab, R.id.ll_hot_singer);
        assertEquals("精品分类", ((TextView) tab.findViewById(R.id.ll_boutique).findViewById(R.id.tv_boutique_title)).getText().toString());
        assertEquals("热门歌手", ((TextView) tab.findViewById(R.id.ll_hot_singer).findViewById(R.id.tv_boutique_title)).getText().toString());
        assertEquals("[流行, 搞笑, 影视, 纯音乐]", names(classes).toString());
        assertEquals("[甜蜜, 校园, 伴奏, 韩流]", names(singerGrid).toString());

        // Taps position 1 of the singer grid, its second entry. A throwaway View stands for the
        // cell, and the id equals the position.
        singerGrid.performItemClick(new View(home), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailActivity.TYPE_CLASSIFY_DETAIL, open.getIntExtra("type", -1));
        // The detail page is built from the very intent the tap started, so that intent's extras
        // decide which rings it loads.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        List<String> rings = new ArrayList<>();
        // The list is looked up again on every poll and the names are rebuilt from scratch. Items
        // that are not RingEntity are skipped.
        await(() -> {
            ListView list = (ListView) detail.findViewById(R.id.lv_ring_list);
            rings.clear();
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof RingEntity) {
                    rings.add(((RingEntity) list.getItemAtPosition(i)).getName());
                }
            }
            return !rings.isEmpty();
        });
        assertEquals("[夏夜萤火, 校园广播站]", rings.toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // Stopped before home is built so the category tab's first load fails.
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The page container is the first child of fl_class_page. Its visible TextView is the
        // error prompt.
        ViewGroup page = (ViewGroup) ((ViewGroup) categoryTab(home).findViewById(R.id.fl_class_page)).getChildAt(0);
        await(() -> shown(page) != null && "加载失败，点击重试".equals(((TextView) shown(page)).getText().toString()));

        // A new server is started and the prompt is tapped to retry. The load then succeeds with
        // the 4 categories.
        server = StubServer.startForApp();
        shown(page).performClick();
        await(() -> page.findViewById(R.id.ll_boutique) != null && page.findViewById(R.id.ll_boutique).isShown()
                && ((ClassGridView) page.findViewById(R.id.gv_class_recommend)).getCount() == 4);
    }

    @Test
    public void iconGridShowsOneCellForEachOfFewerCategories() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<PartEntity> parts = new ArrayList<>();
        for (String name : new String[]{"流行", "搞笑", "影视", "纯音乐"}) {
            PartEntity part = new PartEntity();
            part.setName(name);
            parts.add(part);
        }
        RecyclerView grid = new RecyclerView(home);
        // Four columns and exactly four categories, so all four cells share one row and the fourth
        // cell shows the fourth name.
        grid.setLayoutManager(new GridLayoutManager(home, 4));
        grid.setAdapter(new ClassifyAdapter(home, parts));
        // Measured and laid out by hand at 480 by 2000 pixels because the grid is never attached
        // to a window. The layout pass is what creates the child views counted below.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        assertEquals(4, grid.getChildCount());
        assertEquals("纯音乐", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
    }

    /** The one view of the page container that is visible. */
    private static View shown(ViewGroup page) {
        // Returns the first child that is both visible and a TextView. It returns null when none
        // is, which await treats as not shown yet.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getVisibility() == View.VISIBLE && page.getChildAt(i) instanceof TextView) {
                return page.getChildAt(i);
            }
        }
        return null;
    }
}
